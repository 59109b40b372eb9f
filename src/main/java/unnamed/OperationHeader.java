/*
 * Base of the serializable key types. Subclasses write their own JSON and call writeFields for the
 * shared part. isValid and hashCode both cover the shared fields, so headers with equal fields and
 * hash bytes get the same hash code.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * The fields every key shares. Dates are in seconds.
 */
public abstract class OperationHeader implements Serializable {
    int salt;
    long startDate, endDate;
    int sequence;
    KeyCombo keyCombo = KeyCombo.fromByte((byte) 0);
    int opCode = -1;
    /**
     * Starts empty, so a header whose hash was never set fails isValid.
     */
    byte[] hash = new byte[0];

    public abstract void writeJson(JsonWriter jsonWriter) throws IOException;

    /**
     * Writes the fields in the form AccessKey.parse reads back.
     */
    final void writeFields(JsonWriter jsonWriter) throws IOException {
        jsonWriter.name("salt").value(salt);
        jsonWriter.name("startDate").value(Clock.formatTimestamp(startDate));
        jsonWriter.name("endDate").value(Clock.formatTimestamp(endDate));
        jsonWriter.name("sequence").value(sequence);
        // The mask writes the byte unsigned, from 0 to 255. For example, a combo byte of -27 is
        // written as 229.
        jsonWriter.name("keyCombo").value(keyCombo.toByte() & 0xff);
        jsonWriter.name("opCode").value(opCode);
        jsonWriter.name("hash").value(Clock.bytesToHex(hash));
    }

    public boolean isValid() {
        // All three checks must hold: a known opcode, a hash of exactly 32 bytes, and a start
        // strictly before the end. Equal dates fail.
        return ProtocolCommands.isValidCommand(opCode) && hash.length == 32 && startDate < endDate;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(hash);
        result = 31 * result + salt;
        // Each long folds its high and low 32 bits together, as Long.hashCode does.
        result = 31 * result + (int) (startDate ^ (startDate >>> 32));
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        result = 31 * result + sequence;
        // Here the signed byte is used, unlike the unsigned value written to JSON.
        result = 31 * result + keyCombo.toByte();
        result = 31 * result + opCode;
        return result;
    }
}
