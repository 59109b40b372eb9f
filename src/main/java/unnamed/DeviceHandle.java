package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps the data of a device and keeps the observers registered for its changes.
 */
final class DeviceHandle implements DeviceState {
	private ServiceSession session;
	DeviceData info;
	ArrayList<StateObserver> listeners;
	
	DeviceHandle(ServiceSession session, DeviceData info) {
		this.session = session;
		this.info = info;
		listeners = new ArrayList<>();
	}
	
	@Override
	public String getName() {
		return info.address;
	}
	
	@Override
	public void requestLog(int page, LogCallback callback) {
		// The page goes as the data and the device's identifier as the id. The reply reaches the
		// callback through the arg1 key.
		session.sendMessage(6010, info.id, page, callback);
	}
	
	@Override
	public void addObserver(StateObserver listener) {
		for (StateObserver deviceChangeListener : listeners) {
			if (deviceChangeListener.equals(listener)) {
				return;
			}
		}
		listeners.add(listener);
		new StringBuilder("DeviceChangeListener added: ").append(listener.getClass().getSimpleName());
	}
	
	/**
	 * Returns the device identifier
	 * @return	The device identifier
	 */
	@Override
	public String getSerial() {
		return info.name;
	}
	
	@Override
	public void removeObserver(StateObserver listener) {
		Iterator<StateObserver> listenerIterator = listeners.iterator();
		while (listenerIterator.hasNext()) {
			DeviceState.StateObserver next = listenerIterator.next();
			if (next.equals(listener)) {
				listenerIterator.remove();
				new StringBuilder("DeviceChangeListener removed: ").append(listener.getClass().getSimpleName());
				break;
			}
		}
	}
	
	/**
	 * Returns the current device version
	 * @return	The device version
	 */
	@Override
	public int getVersion() {
		return info.state;
	}
	
	/**
	 * Returns the current flags
	 * @return	The current flags
	 */
	@Override
	public int getFlags() {
		return info.signal;
	}
	
	/**
	 * Returns the current location
	 * @return	The current location
	 */
	@Override
	public String getLocation() {
		return info.locationName;
	}
	
	/**
	 * Returns the current device inputs
	 * @return	The current device inputs
	 */
	@Override
	public HashMap<Integer, LogEvent> getInputs() {
		// This returns the map held by info itself, so changes show through on both sides.
		return info.events;
	}
	
	/**
	 * Returns the current device outputs
	 * @return	The current device outputs
	 */
	@Override
	public HashMap<Integer, LogEvent> getOutputs() {
		// This returns the map held by info itself, so changes show through on both sides.
		return info.activeConfigs;
	}
}
