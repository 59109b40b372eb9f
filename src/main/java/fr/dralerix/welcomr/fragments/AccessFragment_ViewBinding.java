/*
 * Links AccessFragment's header, prerequisite rows, content panels, list and swipe-refresh
 * container to views inside the fragment's inflated layout, and nulls them in unbind. createView
 * calls ButterKnife.bind(this, view) before it touches any of these fields. Each lookup fails at
 * once when an id is absent or the view has a different type.
 */
package fr.dralerix.welcomr.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

/** Binding of views and constants. */
public class AccessFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which guards against clearing twice.
   */
  private AccessFragment target;

  /**
   * source is the view inflated in createView; all seventeen ids looked up here must exist in
   * fragment_access.
   */
  public AccessFragment_ViewBinding(AccessFragment target, View source) {
    this.target = target;

    // The header and the three content panels bind as plain View, since updateContentVisibility
    // only toggles their visibility.
    target.viewHeader = Utils.findRequiredView(source, R.id.view_header, "field 'viewHeader'");
    target.arrowBack = Utils.findRequiredViewAsType(source, R.id.back_arrow, "field 'arrowBack'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.contentPrerequisite = Utils.findRequiredView(source, R.id.content_prerequisite, "field 'contentPrerequisite'");
    target.resMandAndroid = Utils.findRequiredViewAsType(source, R.id.res_mand_android, "field 'resMandAndroid'", TextView.class);
    target.resMandBle = Utils.findRequiredViewAsType(source, R.id.res_mand_ble, "field 'resMandBle'", TextView.class);
    target.resPermBleForced = Utils.findRequiredViewAsType(source, R.id.res_perm_ble_forced, "field 'resPermBleForced'", TextView.class);
    target.resPermBle = Utils.findRequiredViewAsType(source, R.id.res_perm_ble, "field 'resPermBle'", TextView.class);
    // Field and id names differ here: resSvcBle reads res_perm_ble_svc, and resSvcLoc and
    // resSvcInternet follow the same pattern.
    target.resSvcBle = Utils.findRequiredViewAsType(source, R.id.res_perm_ble_svc, "field 'resSvcBle'", TextView.class);
    target.resPermLocForced = Utils.findRequiredViewAsType(source, R.id.res_perm_loc_forced, "field 'resPermLocForced'", TextView.class);
    target.resPermLoc = Utils.findRequiredViewAsType(source, R.id.res_perm_loc, "field 'resPermLoc'", TextView.class);
    target.resSvcLoc = Utils.findRequiredViewAsType(source, R.id.res_perm_loc_svc, "field 'resSvcLoc'", TextView.class);
    target.resSvcInternet = Utils.findRequiredViewAsType(source, R.id.res_perm_internet_svc, "field 'resSvcInternet'", TextView.class);
    target.contentNoActive = Utils.findRequiredView(source, R.id.content_noactive, "field 'contentNoActive'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.contentAccessList = Utils.findRequiredView(source, R.id.content_access_list, "field 'contentAccessList'");
  }

  @Override
  public void unbind() {
    AccessFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Once cleared, updatePrerequisites and updateContentVisibility would hit null views, so they
    // must not run after unbind.
    target.viewHeader = null;
    target.arrowBack = null;
    target.title = null;
    target.contentPrerequisite = null;
    target.resMandAndroid = null;
    target.resMandBle = null;
    target.resPermBleForced = null;
    target.resPermBle = null;
    target.resSvcBle = null;
    target.resPermLocForced = null;
    target.resPermLoc = null;
    target.resSvcLoc = null;
    target.resSvcInternet = null;
    target.contentNoActive = null;
    target.recyclerView = null;
    target.swipeRefresh = null;
    target.contentAccessList = null;
  }
}
