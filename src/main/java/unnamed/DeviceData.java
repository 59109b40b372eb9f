/*
 * Plain serializable record of one device. Every field is public and mutable except id, which is
 * created with the record and never replaced.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What the clients know of one door device; sent in the 5040 snapshot and wrapped by DeviceHandle.
 */
public final class DeviceData implements Serializable {
    public final Identifier id = new Identifier();
    public String address;
    public String name = "", locationName = "";
    public HashMap<Integer, DeviceState.KeyEntry> keys = new HashMap<>(), activeKeys = new HashMap<>();
    public int state = 4;
    public int signal;

    /**
     * Only the address comes from the caller; names start empty and both key maps start empty.
     */
    DeviceData(String phy) {
        this.address = phy;
    }
}
