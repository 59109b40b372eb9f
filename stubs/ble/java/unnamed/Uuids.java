// Stand-in for the BLE library's UUID helpers.
package unnamed;

import java.util.UUID;

public final class Uuids {
    private Uuids() {
    }

    /**
     * A 16-bit SIG UUID, given as 4 hex digits, on the Bluetooth base UUID.
     */
    public static UUID fromShort(String hex4) {
        return UUID.fromString("0000" + hex4 + "-0000-1000-8000-00805f9b34fb");
    }
}
