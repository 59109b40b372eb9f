/*
 * Holds a key set's identifier, device id, derived status and dates, metadata and visibility,
 * which AccessKeySet fills and reads.
 */
package unnamed;

import java.io.Serializable;

public final class KeyRecord implements Serializable {
    public Identifier details = new Identifier();
    public String deviceId = null;
    public int status = 0;
    public long startDate = 0, endDate = 0;
    public KeyMetadata metadata = new KeyMetadata();
    public boolean visible = true;

    KeyRecord() {
    }
}
