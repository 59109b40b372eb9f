/*
 * Connects a HeaderViewHolder to its row view. The constructor finds the back arrow and the title
 * by id, and unbind sets both fields back to null.
 */
package fr.dralerix.welcomr.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class HeaderViewHolder_ViewBinding implements Unbinder {
  private HeaderViewHolder target;

  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;
    // The holder's fields are package-private, and this class lives in the same package, so it can
    // write them directly.
    target.arrowBack = Utils.findRequiredViewAsType(source, R.id.arrow_back, "field 'arrowBack'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override public void unbind() {
    HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared by the first unbind, so any later call throws.
    this.target = null;

    target.arrowBack = null;
    target.title = null;
  }
}
