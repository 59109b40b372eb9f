/*
 * Binds MainActivity's menu container, four menu items and coordinator to views found under the
 * given source, and nulls them again in unbind. Each lookup fails if the id is missing or the view
 * has the wrong type.
 */
package fr.dralerix.welcomr.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

/** Binding of views and constants. */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;
    target.mainMenu = Utils.findRequiredViewAsType(source, R.id.main_menu, "field 'mainMenu'", LinearLayout.class);
    target.actionAccess = Utils.findRequiredViewAsType(source, R.id.menu_access, "field 'actionAccess'", LinearLayout.class);
    target.actionInvit = Utils.findRequiredViewAsType(source, R.id.menu_invit, "field 'actionInvit'", LinearLayout.class);
    target.actionScan = Utils.findRequiredViewAsType(source, R.id.menu_scan, "field 'actionScan'", LinearLayout.class);
    target.actionInfo = Utils.findRequiredViewAsType(source, R.id.menu_info, "field 'actionInfo'", LinearLayout.class);
    target.coordinator = Utils.findRequiredView(source, R.id.coordinator, "field 'coordinator'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulling the fields drops the activity's references to these views.
    target.mainMenu = null;
    target.actionAccess = null;
    target.actionInvit = null;
    target.actionScan = null;
    target.actionInfo = null;
    target.coordinator = null;
  }
}
