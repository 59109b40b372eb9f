package unnamed;

/**
 * A read-through view: each getter reads the record at call time. A null metadata or venues
 * throws.
 */
final class ServiceInfoAdapter implements Reservation {
	private KeyRecord source;
	
	ServiceInfoAdapter(KeyRecord source) {
		this.source = source;
	}
	
	@Override
	public int getId() {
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
	public String getGuestName() {
		return source.metadata.venues.state;
	}
	
	@Override
	public String getPhone() {
		return source.metadata.venues.signal;
	}
	
	@Override
	public String getNotes() {
		return source.metadata.venues.firmware;
	}
	
	@Override
	public VenueData getVenue() {
		return source.metadata;
	}
}
