/*
 * Serializable booking with a status, start and end times, descriptive text and its venues.
 */
package unnamed;

import java.io.Serializable;

public interface Reservation extends Serializable
{
	int getStatus();

	long getStart();

	long getEnd();

	String getName();

	String getDescription();

	String getOrganizer();

	VenueData getVenue();
}
