/*
 * Connects a LocationViewHolder to its row view. The constructor finds the four views by id,
 * casting the name and address to TextView and the access container to LinearLayout; unbind sets
 * them back to null.
 */
package fr.dralerix.welcomr.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class LocationViewHolder_ViewBinding implements Unbinder {
  private LocationViewHolder target;

  public LocationViewHolder_ViewBinding(LocationViewHolder target, View source) {
    this.target = target;

    target.nameLocation = Utils.findRequiredViewAsType(source, R.id.name_location, "field 'nameLocation'", TextView.class);
    target.adresseLocation =
        Utils.findRequiredViewAsType(source, R.id.addresse_location, "field 'adresseLocation'", TextView.class);
    target.contentAccess = Utils.findRequiredViewAsType(source, R.id.contentAccess, "field 'contentAccess'", LinearLayout.class);
    // The gps view is taken as a plain View, so a view of any type with that id fits.
    target.gps = Utils.findRequiredView(source, R.id.gps, "field 'gps'");
  }

  @Override public void unbind() {
    LocationViewHolder target = this.target;
    // Target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLocation = null;
    target.adresseLocation = null;
    target.contentAccess = null;
    target.gps = null;
  }
}
