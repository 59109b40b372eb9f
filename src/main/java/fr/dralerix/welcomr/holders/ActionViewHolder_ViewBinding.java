/*
 * Connects an ActionViewHolder to its row view. The constructor finds the seven views by id and
 * casts the slider, text and image views to their types; unbind sets every one of them back to
 * null.
 */
package fr.dralerix.welcomr.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.utils.ProtectedSeekBar;

public class ActionViewHolder_ViewBinding implements Unbinder {
  private ActionViewHolder target;

  public ActionViewHolder_ViewBinding(ActionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field when its id is absent from the source
    // view, so a layout without any one of these ids cannot be bound.
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", ProtectedSeekBar.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    // The three plain views are looked up without a type cast, since the holder declares them only
    // as View.
    target.viewAnimationComplete =
        Utils.findRequiredView(source, R.id.viewAnimationComplete, "field 'viewAnimationComplete'");
    target.border = Utils.findRequiredView(source, R.id.border, "field 'border'");
    target.imgAnimation = Utils.findRequiredViewAsType(source, R.id.imgAnimation, "field 'imgAnimation'",  ImageView.class);
    target.viewAnimationSuccess =
        Utils.findRequiredView(source, R.id.viewAnimationSuccess, "field 'viewAnimationSuccess'");
    target.hourAvailable = Utils.findRequiredViewAsType(source, R.id.hourAvailable, "field 'hourAvailable'", TextView.class);
  }

  @Override public void unbind() {
    ActionViewHolder target = this.target;
    // Target is cleared first, so a second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.status = null;
    target.viewAnimationComplete = null;
    target.border = null;
    target.imgAnimation = null;
    target.viewAnimationSuccess = null;
    target.hourAvailable = null;
  }
}
