// Stand-in for a BLE peripheral in radio range, seen by the BleManager stand-in.
package unnamed;

import java.util.UUID;

public interface SimulatedPeripheral {
    /**
     * The advertised local name.
     */
    String name();

    int rssi();

    boolean inRange();

    /**
     * attempt is 1 for the first connection attempt.
     */
    boolean acceptConnection(int attempt);

    void onWrite(BleConnection connection, UUID characteristic, byte[] value);
}
