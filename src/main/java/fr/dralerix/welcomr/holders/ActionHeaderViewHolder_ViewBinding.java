/*
 * Connects an ActionHeaderViewHolder to its row view. The constructor finds the name and place
 * text views by id and stores them in the holder's public fields, and unbind sets those fields
 * back to null.
 */
package fr.dralerix.welcomr.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class ActionHeaderViewHolder_ViewBinding implements Unbinder {

  private ActionHeaderViewHolder target;

  public ActionHeaderViewHolder_ViewBinding(ActionHeaderViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.place = Utils.findRequiredViewAsType(source, R.id.place, "field 'place'", TextView.class);
  }

  @Override public void unbind() {
    ActionHeaderViewHolder target = this.target;
    // Target is cleared before the fields, so a second unbind throws IllegalStateException instead
    // of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.place = null;
  }
}
