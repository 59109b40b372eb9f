/*
 * Connects an OperationViewHolder to its row view. The constructor finds the eight views by id and
 * writes them into the holder's package-private fields. unbind sets them back to null, so the
 * holder no longer refers to the row's views.
 */
package fr.dralerix.welcomr.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class OperationViewHolder_ViewBinding implements Unbinder {
  private OperationViewHolder target;

  public OperationViewHolder_ViewBinding(OperationViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws and names the field when its id is absent, so every layout used
    // with this holder must contain all eight ids.
    target.innerLayout = Utils.findRequiredViewAsType(source, R.id.inner_container, "field 'innerLayout'", RelativeLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.organizer = Utils.findRequiredViewAsType(source, R.id.organizer, "field 'organizer'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.arrowNext = Utils.findRequiredViewAsType(source, R.id.arrow_next, "field 'arrowNext'", ImageView.class);
    // The separator is only shown or hidden, so it is kept as a plain View.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  public void unbind() {
    OperationViewHolder target = this.target;
    // Target is cleared before the fields, so a repeated unbind throws instead of clearing them
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.innerLayout = null;
    target.icon = null;
    target.name = null;
    target.organizer = null;
    target.details = null;
    target.date = null;
    target.arrowNext = null;
    target.separator = null;
  }
}
