/*
 * Serializable tree of venue data: each venue has a title, one address and named sections, and
 * each section lists items with an id and start and end times.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public interface VenueData extends Serializable
{
	List<? extends Venue> getVenues();

	interface Venue extends Serializable
	{
		String getTitle();

		Address getAddress();

		List<? extends Section> getSections();
	}

	interface Address extends Serializable
	{
		String getStreet();

		String getCity();

		double getLongitude();

		double getLatitude();

		String getPostcode();
	}

	interface Section extends Serializable
	{
		String getName();

		List<? extends SectionItem> getItems();
	}

	interface SectionItem extends Serializable
	{
		int getId();

		long getStart();

		long getEnd();
	}
}
