/*
 * Connects NoAccessFragment's layout to it. action_info is assigned to the actionInfo field, and
 * it, action_discover and action_scan each get a click listener that calls the matching fragment
 * method. The three views are kept in fields so that unbind can detach their listeners and drop
 * the references.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class NoAccessFragment_ViewBinding implements Unbinder {
  private NoAccessFragment target;

  private View actionInfoView;

  private View discoverView;

  private View scanView;

  @UiThread
  public NoAccessFragment_ViewBinding(final NoAccessFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description text names the field and
    // method that needed it in the error message.
    view = Utils.findRequiredView(source, R.id.action_info, "field 'actionInfo' and method 'onInfoClick'");
    // castView checks that the found view is a LinearLayout before it is stored in the fragment.
    target.actionInfo = Utils.castView(view, R.id.action_info, "field 'actionInfo'", LinearLayout.class);
    actionInfoView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_discover, "method 'onDiscoverClick'");
    discoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onDiscoverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_scan, "method 'onScanClick'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onScanClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoAccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionInfo = null;

    // Removing each listener stops a view that is still held elsewhere from calling back into the
    // fragment after unbind.
    actionInfoView.setOnClickListener(null);
    actionInfoView = null;
    discoverView.setOnClickListener(null);
    discoverView = null;
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
