/*
 * Process-wide singleton, created by init and cleared by shutdown, that scans BLE adverts and maps
 * them to door states of OperationManager's active devices. onDiscovered caches the last
 * connection and signal per device id, and a self-reposting check every second drops ids unseen
 * for 10 s. execute starts a ChallengeAuthenticator only for a device that was seen and has no
 * transaction running. The authenticator's finish removes the id from running, which frees the
 * device. Handler work runs on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Scans for door devices, turns what it sees into door states of the active devices, and runs one
 * transaction per device at a time.
 */
public final class BleScanner {
    /**
     * Package-visible so Device and ChallengeAuthenticator can read it without getInstance
     * throwing; null before init and after shutdown.
     */
    static BleScanner instance = null;

    private final BleManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, BleConnection> connections = new HashMap<>();
    /**
     * Key phy, value {rssi, elapsedRealtime} of the last advert.
     */
    final HashMap<String, long[]> lastSeen = new HashMap<>();
    /**
     * Ids with a transaction in progress; add returning false is the busy test in execute.
     */
    final HashSet<String> running = new HashSet<>();
    private boolean scanning = false;
    private final Runnable lostCheck = this::checkLost;

    private BleScanner(BleManager manager) {
        this.manager = manager;
        manager.setErrorListener(ErrorReporter.INSTANCE);
    }

    public static void init(Service service) {
        // Repeated calls keep the first scanner.
        if (instance == null)
            instance = new BleScanner(BleManager.get(service));
    }

    public static BleScanner getInstance() {
        if (instance == null)
            throw new RuntimeException("BLE not initialized");
        return instance;
    }

    /**
     * Door id 3 near (RSSI >= -65 dBm), 0 far.
     */
    static int doorState(int rssi) {
        // -60 gives 3 and -66 gives 0; -65 itself counts as near.
        return rssi >= -65 ? 3 : 0;
    }

    public final void requestScan() {
        // The flag keeps a second scan and a second lost-check loop from starting.
        if (!scanning) {
            scanning = true;
            manager.startScan(this::onDiscovered);
            handler.postDelayed(lostCheck, 1000);
        }
    }

    public final void stopScan() {
        if (scanning) {
            scanning = false;
            manager.stopScan();
            handler.removeCallbacks(lostCheck);
        }
    }

    /**
     * Null when OperationManager is not created yet or the id has no active device; adverts from
     * such doors only update the caches.
     */
    private static Device activeDevice(String phy) {
        return OperationManager.instance == null ? null : OperationManager.instance.activeDevices.get(phy);
    }

    private void onDiscovered(BleConnection connection, int rssi) {
        // Names are lowercased before the check, so eight hex digits in any case pass; a null name
        // becomes empty and fails the match.
        String phy = connection.getName() == null ? "" : connection.getName().toLowerCase(Locale.ROOT);
        if (!phy.matches("[0-9a-f]{8}"))
            return;
        connections.put(phy, connection);
        lastSeen.put(phy, new long[]{rssi, SystemClock.elapsedRealtime()});
        Device device = activeDevice(phy);
        // A lost device goes through state 0 first, so observers see it come back. A return at -60
        // notifies 0 and then 3, while at -70 the second call changes nothing.
        if (device != null && device.data.state == 4)
            device.setState(0, rssi); // seen, before near
        if (device != null)
            device.setState(doorState(rssi), rssi);
    }

    /**
     * A device unseen for 10 s is lost: door id 4.
     */
    private void checkLost() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Map.Entry<String, long[]>> it = lastSeen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, long[]> entry = it.next();
            // elapsedRealtime is immune to wall-clock changes; an entry last seen at 5000 ms is
            // dropped by the first check at or after 15000 ms.
            if (now - entry.getValue()[1] >= 10000) {
                // Removing through the iterator avoids ConcurrentModificationException.
                it.remove();
                connections.remove(entry.getKey());
                Device device = activeDevice(entry.getKey());
                if (device != null)
                    device.setState(4, 0);
            }
        }
        // Re-posts itself every second until stopScan removes it.
        handler.postDelayed(lostCheck, 1000);
    }

    final void execute(Device device, Device.OperationRef ref, Result[] out, Authenticator.ResultCallback callback) {
        String phy = device.data.address;
        BleConnection connection = connections.get(phy);
        // Code 1 means the door was never seen or was lost, and code 0 means busy; both reach the
        // callback before execute returns.
        if (connection == null)
            callback.onResult(new Result(1, null, "Device " + phy + " not found"));
        else if (!running.add(phy))
            callback.onResult(new Result(0, null, "Device " + phy + " busy"));
        else
            new ChallengeAuthenticator(connection, phy, ref, out, callback).start();
    }

    public final void disconnectDevice(String phy) {
        BleConnection connection = connections.get(phy);
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Disconnects every cached connection and clears the singleton, so a later init builds a new
     * scanner.
     */
    public final void shutdown() {
        stopScan();
        for (BleConnection connection : connections.values())
            connection.disconnect();
        connections.clear();
        manager.shutdown();
        instance = null;
    }
}
