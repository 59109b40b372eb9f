/*
 * Opens a venue address in the maps app when clicked, using the stored address and the holder's
 * context to start the activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fr.dralerix.welcomr.holders.LocationViewHolder;

public final class LocationClickListener implements View.OnClickListener
{
	private final LocationViewHolder holder;
	private final VenueData.Address address;

	public LocationClickListener(LocationViewHolder holder, VenueData.Address address)
	{
		this.holder = holder;
		this.address = address;
	}

	@Override
	public void onClick(View view)
	{
		/* open the location in Google Maps */
		Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s,%s,%s", address.getLatitude(), address.getLongitude(),
				address.getStreet().trim().replace(" ", "+"), address.getPostcode().trim().replace(" ", "+"),
				address.getCity().trim().replace(" ", "+")));
		// Restricting the intent to one package means startActivity throws
		// ActivityNotFoundException when that app is absent.
		holder.itemView.getContext()
				.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps"));
	}
}
