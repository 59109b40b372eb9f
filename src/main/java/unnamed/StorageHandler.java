/*
 * Keeps the client's copy of the service's operations and devices and routes incoming service
 * messages. The 5040 snapshot rebuilds operations and devices, reusing existing DeviceHandle
 * objects, then tells every start listener; 6020 updates one device's state and notifies its
 * observers. Replies are matched to their request through the info pair, whose UiDispatcher runs
 * the stored listener. The maps are changed in place, so callers holding them see each new
 * snapshot.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Client mirror of the service's operations and devices, filled by the 5040 snapshots.
 */
final class StorageHandler implements ServiceRegistry {
	private ServiceSession session;
	// Key KeyRecord.deviceId, in the service's sort order
	LinkedHashMap<String, KeyRecordAdapter> operations;
	// Key phy. All known devices, and the active ones
	HashMap<String, DeviceHandle> devices, activeDevices;
	ArrayList<StartListener> listeners;
	
	StorageHandler(ServiceSession session) {
		this.session = session;
		operations = new LinkedHashMap<>();
		devices = new HashMap<>();
		activeDevices = new HashMap<>();
		listeners = new ArrayList<>();
	}
	
	@Override
	public void addStartListener(StartListener listener) {
		// Compared by identity, so adding the same instance twice keeps one entry.
		for (StartListener item : listeners)
			if (item == listener)
				return;
		listeners.add(listener);
	}
	
	@Override
	public void removeStartListener(StartListener listener) {
		for (StartListener item : listeners)
			if (item == listener) {
				listeners.remove(item);
				return;
			}
	}
	
	@Override
	public void requestUpdate(StatusListener listener) {
		// The sync result comes back as 5031.
		session.sendRequest(5030, listener);
	}
	
	@Override
	public void fetchOperation(AccessToken token, ResultListener listener) {
		// The fetch result comes back as 5021.
		session.sendWithData(5020, token, listener);
	}
	
	@Override
	public LinkedHashMap<String, KeyRecordAdapter> getOperations() {
		// The live map is returned, not a copy; the next 5040 clears and refills this same object.
		return operations;
	}
	
	@Override
	public HashMap<String, DeviceHandle> getDevices() {
		// Only devices listed as active in the last snapshot are returned; known but inactive ones
		// stay in devices alone.
		return activeDevices;
	}
	
	/**
	 * Handles the 5040 snapshot, the 6020 device states and the replies to 5020, 5030 and 6010.
	 * Only handled messages are recycled.
	 */
	public boolean handleMessage(Message message, Pair<UiDispatcher, RequestHandler> info) {
		Bundle bundle = message.peekData();
		Serializable data = bundle != null ? bundle.getSerializable("data") : null;
		
		switch (message.what) {
			case 5040:
				if (bundle == null)
					throw new RuntimeException("Missing bundle data");
				// Operations are rebuilt from scratch, so a record missing from the snapshot
				// disappears; with a repeated deviceId the last record wins.
				operations.clear();
				for (KeyRecord record : (ArrayList<KeyRecord>) bundle.getSerializable("operationDatas"))
					operations.put(record.deviceId, new KeyRecordAdapter(record));
				// Handles are kept by address, so observers stay attached when the service rebuilds
				// its devices with new ids.
				HashMap<String, DeviceHandle> known = new HashMap<>();
				for (DeviceData deviceData : (ArrayList<DeviceData>) bundle.getSerializable("knownDeviceDatas")) {
					DeviceHandle handle = devices.get(deviceData.address);
					if (handle == null)
						handle = new DeviceHandle(session, deviceData);
					else
						handle.info = deviceData;
					known.put(deviceData.address, handle);
				}
				// devices is replaced only after the new map is built, so the lookup above still
				// sees the previous handles; a device absent from the snapshot loses its handle.
				devices.clear();
				devices.putAll(known);
				activeDevices.clear();
				// Example: known addresses A and B with activePhys [B, C] give activeDevices {B};
				// C is skipped because it has no handle.
				for (String phy : (ArrayList<String>) bundle.getSerializable("activePhys"))
					if (devices.containsKey(phy))
						activeDevices.put(phy, devices.get(phy));
				// A copy is iterated so a listener may add or remove listeners inside onStarted
				// without breaking the loop.
				for (StartListener listener : (ArrayList<StartListener>) listeners.clone())
					listener.onStarted();
				message.recycle();
				return true;
			case 6020:
				if (data == null)
					throw new RuntimeException("Missing bundle data");
				// The device id travels as its own bundle entry, while data carries the new state
				// and signal.
				Identifier id = (Identifier) bundle.getSerializable("id");
				DeviceState.DoorInfo door = (DeviceState.DoorInfo) data;
				// Handles are kept by phy, so the one with this id is searched.
				for (DeviceHandle handle : devices.values())
					if (handle.info.id.equals(id)) {
						// The handle's info is changed in place, and only the first handle whose
						// id matches is updated.
						handle.info.state = door.state;
						handle.info.signal = door.signal;
						// Observers are also notified from a copy, so one may unregister itself in
						// onStateChanged.
						for (DeviceState.StateObserver observer : (ArrayList<DeviceState.StateObserver>) handle.listeners.clone())
							observer.onStateChanged(door);
						break;
					}
				// An id matching no handle changes nothing, but the message still counts as
				// handled.
				message.recycle();
				return true;
		}
		
		// Without the pending request's info a reply cannot reach its listener, so it is left
		// unhandled and not recycled.
		if (info == null)
			return false;
		
		// Replies carry the request code plus one.
		switch (message.what - 1) {
			case 5020:
				if (data == null)
					throw new RuntimeException("Missing bundle data");
				final ResultListener resultListener = (ResultListener) info.second;
				final int result = (Integer) data;
				// The int is unpacked before posting, so the message can be recycled at once while
				// the listener runs later on the dispatcher.
				info.first.post(() -> resultListener.onResult(result));
				message.recycle();
				return true;
			case 5030:
				if (data == null)
					throw new RuntimeException("Missing bundle data");
				final StatusListener statusListener = (StatusListener) info.second;
				// A payload that is not an Integer fails here with ClassCastException.
				final int status = (Integer) data;
				info.first.post(() -> statusListener.onStatus(status));
				message.recycle();
				return true;
			case 6010:
				// The result may be missing; the log callback gets null then.
				info.first.post(new ResultDispatcher(info, data));
				message.recycle();
				return true;
			default:
				return false;
		}
	}
}
