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
	public String getAddress() {
		return info.address;
	}
	
	@Override
	public void runCommand(int opCode, CommandCallback callback) {
		// The opCode goes as the data and the device's identifier as the id. The reply reaches the
		// callback through the arg1 key.
		session.sendMessage(6010, info.id, opCode, callback);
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
	 * Returns the device name
	 * @return	The device name
	 */
	@Override
	public String getDisplayName() {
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
	 * Returns the current door state
	 * @return	The door state
	 */
	@Override
	public int getState() {
		return info.state;
	}
	
	/**
	 * Returns the current signal
	 * @return	The current signal
	 */
	@Override
	public int getSignal() {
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
	 * Returns the current device keys
	 * @return	The current device keys
	 */
	@Override
	public HashMap<Integer, KeyEntry> getKeys() {
		// This returns the map held by info itself, so changes show through on both sides.
		return info.keys;
	}
	
	/**
	 * Returns the current active keys
	 * @return	The current active keys
	 */
	@Override
	public HashMap<Integer, KeyEntry> getActiveKeys() {
		// This returns the map held by info itself, so changes show through on both sides.
		return info.activeKeys;
	}
}
