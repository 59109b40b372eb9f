package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A door device known from the active keys, with its keys by opCode. OperationManager rebuilds
 * every Device on each update.
 */
public final class Device implements DeviceState {
    static final class OperationRef {
        final AccessKey operation;
        /**
         * The activeOperations key of the set holding the key.
         */
        final String operationName;

        OperationRef(AccessKey operation, String operationName) {
            this.operation = operation;
            this.operationName = operationName;
        }
    }

    final DeviceData data;
    final HashMap<Integer, ArrayList<OperationRef>> operations = new HashMap<>();
    boolean active;
    private final ArrayList<StateObserver> observers = new ArrayList<>();

    Device(String phy) {
        data = new DeviceData(phy);
    }

    /**
     * The usable key for opCode with the latest end date; unless latest, only keys valid now count.
     */
    final OperationRef findOperation(int opCode, boolean latest) {
        return findOperation(opCode, latest, Clock.now());
    }

    private OperationRef findOperation(int opCode, boolean latest, long now) {
        OperationRef found = null;
        ArrayList<OperationRef> refs = operations.get(opCode);
        if (refs != null)
            for (OperationRef ref : refs) {
                AccessKey key = ref.operation;
                if (key.usageLimit >= 0 && (latest || key.startDate <= now && now <= key.endDate)
                        && (found == null || key.endDate > found.operation.endDate))
                    found = ref;
            }
        return found;
    }

    final void updateActiveConfigs(long now) {
        data.activeConfigs.clear();
        for (Integer opCode : operations.keySet()) {
            OperationRef ref = findOperation(opCode, false, now);
            if (ref != null) {
                AccessKey key = ref.operation;
                data.activeConfigs.put(opCode, new LogEvent(opCode, ref.operationName, key.proactiveMode, key.startDate, key.endDate, key.usageLimit));
            }
        }
    }

    /**
     * Activates the device and takes the last scan state silently, so a rebuilt device does not
     * report the door as newly seen.
     */
    final void refresh() {
        active = true;
        long[] seen = BleScanner.instance == null ? null : BleScanner.instance.lastSeen.get(data.address);
        data.state = seen == null ? 4 : BleScanner.doorId((int) seen[0]);
        data.signal = seen == null ? 0 : (int) seen[0];
    }

    final void unregister() {
        active = false;
    }

    final void destroy() {
        active = false;
    }

    final void setState(int doorId, int rssi) {
        data.signal = rssi;
        if (doorId != data.state) {
            data.state = doorId;
            DoorInfo info = new DoorInfo(data.address, doorId, rssi);
            for (StateObserver observer : new ArrayList<>(observers))
                observer.onStateChanged(info);
        }
    }

    @Override
    public final String getName() {
        return data.address;
    }

    @Override
    public final String getLocation() {
        return data.locationName;
    }

    @Override
    public final String getSerial() {
        return data.name;
    }

    @Override
    public final int getFlags() {
        return data.signal;
    }

    @Override
    public final HashMap<Integer, LogEvent> getInputs() {
        return data.events;
    }

    @Override
    public final HashMap<Integer, LogEvent> getOutputs() {
        return data.activeConfigs;
    }

    @Override
    public final int getVersion() {
        return data.state;
    }

    @Override
    public final void addObserver(StateObserver observer) {
        for (StateObserver known : observers)
            if (known.equals(observer))
                return;
        observers.add(observer);
    }

    @Override
    public final void removeObserver(StateObserver observer) {
        for (Iterator<StateObserver> it = observers.iterator(); it.hasNext(); )
            if (it.next().equals(observer)) {
                it.remove();
                break;
            }
    }

    /**
     * Runs the command opCode on the door with the key valid now. The callback gets a Result.
     */
    @Override
    public final void requestLog(int opCode, LogCallback callback) {
        OperationRef ref = active ? findOperation(opCode, false) : null;
        if (ref == null) {
            callback.onLog(new Result(0, null, "No usable key"));
            return;
        }
        Result[] out = new Result[1];
        BleScanner.getInstance().execute(this, ref, out, new AccessGrantCallback(this, callback, out, opCode, ref));
    }
}
