// Stand-in for the BLE library's manager (scan, connections), driving SimulatedPeripherals in-process instead of android.bluetooth.
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.IdentityHashMap;

public final class BleManager {
    public interface ScanListener {
        void onDiscovered(BleConnection connection, int rssi);
    }

    private static final ArrayList<SimulatedPeripheral> peripherals = new ArrayList<>();

    final Handler handler;
    private ErrorListener errorListener;
    private ScanListener scanListener;
    private final IdentityHashMap<SimulatedPeripheral, BleConnection> connections = new IdentityHashMap<>();
    private final Runnable scanTask = this::scanTick;

    private BleManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static BleManager get(Context context) {
        return new BleManager(context);
    }

    /**
     * Puts a peripheral in the simulated radio range of every manager.
     */
    public static void addPeripheral(SimulatedPeripheral peripheral) {
        peripherals.add(peripheral);
    }

    public static void clearPeripherals() {
        peripherals.clear();
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    final void report(String message) {
        final ErrorListener.ErrorInfo info = new ErrorListener.ErrorInfo(message);
        handler.post(() -> {
            if (errorListener != null)
                errorListener.onError(info);
        });
    }

    /**
     * Every second, each peripheral in range is reported with its one reused connection.
     */
    public void startScan(ScanListener listener) {
        scanListener = listener;
        handler.removeCallbacks(scanTask);
        handler.postDelayed(scanTask, 1000);
    }

    public void stopScan() {
        scanListener = null;
        handler.removeCallbacks(scanTask);
    }

    private void scanTick() {
        for (SimulatedPeripheral peripheral : new ArrayList<>(peripherals)) {
            if (scanListener == null)
                return;
            if (!peripheral.inRange())
                continue;
            BleConnection connection = connections.get(peripheral);
            if (connection == null) {
                connection = new BleConnection(this, peripheral);
                connections.put(peripheral, connection);
            }
            scanListener.onDiscovered(connection, peripheral.rssi());
        }
        handler.postDelayed(scanTask, 1000);
    }

    public void shutdown() {
        stopScan();
        for (BleConnection connection : connections.values())
            connection.disconnect();
        connections.clear();
        errorListener = null;
    }
}
