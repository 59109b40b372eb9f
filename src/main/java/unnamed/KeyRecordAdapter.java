/*
 * Presents a KeyRecord as a Reservation. Status and dates come straight from the record, the texts
 * from its metadata's additional parameters, and the venue is the metadata object itself.
 */
package unnamed;

/**
 * A read-through view: each getter reads the record at call time. A null metadata or additionalParameters
 * throws.
 */
final class KeyRecordAdapter implements Reservation {
	private KeyRecord source;
	
	KeyRecordAdapter(KeyRecord source) {
		this.source = source;
	}
	
	@Override
	public int getStatus() {
		return source.status;
	}
	
	@Override
	public long getStart() {
		return source.startDate;
	}
	
	@Override
	public long getEnd() {
		return source.endDate;
	}
	
	@Override
	public String getName() {
		return source.metadata.additionalParameters.name;
	}
	
	@Override
	public String getDescription() {
		return source.metadata.additionalParameters.description;
	}
	
	@Override
	public String getOrganizer() {
		return source.metadata.additionalParameters.organizer;
	}
	
	@Override
	public VenueData getVenue() {
		// No field is read through, so this returns null where the text getters would throw.
		return source.metadata;
	}
}
