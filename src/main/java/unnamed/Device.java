/*
 * Holds a door device's data, its keys grouped by opCode, and the observers of its door state.
 * updateActiveKeys picks the key valid now for each opCode, and refresh activates the device with
 * the scanner's last reading. BleScanner then drives setState, which notifies observers only on a
 * real change. runCommand resolves the current key and hands the command to BleScanner.execute,
 * with AccessGrantCallback wrapping the caller's callback and the shared result slot.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A door device known from the active keys, with its keys by opCode. OperationManager rebuilds
 * every Device on each update.
 */
public final class Device implements DeviceState {
    /**
     * Pairs a key with the name of its key set, which also names the feedback file.
     */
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
    /**
     * Keys by opCode; several sets may hold keys for the same opCode.
     */
    final HashMap<Integer, ArrayList<OperationRef>> operations = new HashMap<>();
    /**
     * Set by refresh, cleared by unregister and destroy; runCommand refuses commands while it is
     * false.
     */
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

    /**
     * A key counts when usageLimit is not negative and, unless latest, now lies within startDate
     * to endDate inclusive; the greatest endDate wins, and on a tie the first listed stays. With
     * keys (0..200) and (160..300), now 150 picks the first and now 170 the second.
     */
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

    final void updateActiveKeys(long now) {
        // Cleared first, so opCodes whose keys all lapsed drop out; at most one entry per opCode
        // remains.
        data.activeKeys.clear();
        for (Integer opCode : operations.keySet()) {
            OperationRef ref = findOperation(opCode, false, now);
            if (ref != null) {
                AccessKey key = ref.operation;
                data.activeKeys.put(opCode, new KeyEntry(opCode, ref.operationName, key.proactiveMode, key.startDate, key.endDate, key.usageLimit));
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
        // With no scanner reading, the door is 4 (lost) with signal 0; otherwise the reading goes
        // through doorState, so -60 gives 3.
        data.state = seen == null ? 4 : BleScanner.doorState((int) seen[0]);
        data.signal = seen == null ? 0 : (int) seen[0];
    }

    final void unregister() {
        active = false;
    }

    final void destroy() {
        active = false;
    }

    /**
     * The signal is stored on every call, but observers hear only a change of state; the list is
     * copied so an observer may remove itself while being notified.
     */
    final void setState(int state, int rssi) {
        data.signal = rssi;
        if (state != data.state) {
            data.state = state;
            DoorInfo info = new DoorInfo(data.address, state, rssi);
            for (StateObserver observer : new ArrayList<>(observers))
                observer.onStateChanged(info);
        }
    }

    @Override
    public final String getAddress() {
        return data.address;
    }

    @Override
    public final String getLocation() {
        return data.locationName;
    }

    @Override
    public final String getDisplayName() {
        return data.name;
    }

    @Override
    public final int getSignal() {
        return data.signal;
    }

    @Override
    public final HashMap<Integer, KeyEntry> getKeys() {
        return data.keys;
    }

    @Override
    public final HashMap<Integer, KeyEntry> getActiveKeys() {
        return data.activeKeys;
    }

    @Override
    public final int getState() {
        return data.state;
    }

    @Override
    public final void addObserver(StateObserver observer) {
        // Observers that are equal are ignored, so binding the same callback twice registers it
        // once.
        for (StateObserver known : observers)
            if (known.equals(observer))
                return;
        observers.add(observer);
    }

    @Override
    public final void removeObserver(StateObserver observer) {
        // Removes only the first equal observer; addObserver already keeps them unique.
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
    public final void runCommand(int opCode, CommandCallback callback) {
        // An inactive device, or one with no key valid now, yields code 0 without touching the
        // scanner.
        OperationRef ref = active ? findOperation(opCode, false) : null;
        if (ref == null) {
            callback.onResult(new Result(0, null, "No usable key"));
            return;
        }
        // One-element array shared by the authenticator, which fills it, and the callback, which
        // reads it.
        Result[] out = new Result[1];
        BleScanner.getInstance().execute(this, ref, out, new AccessGrantCallback(this, callback, out, opCode, ref));
    }
}
