package unnamed;

import java.io.Serializable;

/**
 * Serializable, so every returned VenueData must serialize as well.
 */
public interface Reservation extends Serializable
{
	int getId();

	long getStart();

	long getEnd();

	String getGuestName();

	String getPhone();

	String getNotes();

	VenueData getVenue();
}
