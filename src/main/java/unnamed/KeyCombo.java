/*
 * Packs and unpacks one byte. fromByte masks out each field, and toByte shifts them back into
 * place, so a byte round-trips unchanged.
 */
package unnamed;

import java.io.Serializable;

/**
 * One byte split as mode (bits 5-7), modifier (bits 3-4) and key (bits 0-2).
 */
final class KeyCombo implements Serializable {
    static final class Mode implements Serializable {
        final int value;

        Mode(int value) {
            this.value = value;
        }
    }

    final int key;
    final int modifier;
    final Mode mode;

    private KeyCombo(byte b) {
        key = b & 7;
        modifier = (b >> 3) & 3;
        // Masking with 0xff first stops sign extension. For example, byte 0xE5 gives key 5,
        // modifier 0 and mode 7, where -27 >> 5 would give -1.
        mode = new Mode((b & 0xff) >> 5);
    }

    static KeyCombo fromByte(byte b) {
        return new KeyCombo(b);
    }

    final byte toByte() {
        return (byte) (mode.value << 5 | modifier << 3 | key);
    }
}
