/*
 * Holds one access key read from JSON: the shared OperationHeader fields plus a usage limit, a phy
 * identifier, server parameters and a proactive mode. parse accepts fields in any order and skips
 * unknown names. It checks each known field as it is read and throws IOException on the first bad
 * value, then rejects the whole key if isValid fails. writeJson writes the header fields through
 * the superclass and then the four extra fields under the names parse reads. consumeUsage lowers
 * the limit by one when a granted access is recorded.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

public final class AccessKey extends OperationHeader {
    /**
     * Must be -1 or more to pass isValid; a key without the field keeps 0.
     */
    int usageLimit = 0;
    /**
     * An empty phy fails isValid, so every parsed key must carry one.
     */
    String phy = "";
    byte[] serverParams = new byte[0];
    int proactiveMode = 0;

    private AccessKey() {
    }

    public static AccessKey parse(JsonReader reader) throws IOException {
        reader.beginObject();
        AccessKey result = new AccessKey();
        while (reader.hasNext()) {
            boolean handled = true;
            switch (reader.nextName()) {
                case "salt":
                    int salt = reader.nextInt();
                    // Negative salts are rejected, while 0 is allowed.
                    if (salt < 0) throw new IOException("Wrong format for salt content");
                    result.salt = salt;
                    break;
                case "startDate":
                    // parseTimestamp signals a bad timestamp with -1, which is rejected here and
                    // for endDate.
                    long startDate = Clock.parseTimestamp(reader.nextString());
                    if (startDate == -1) throw new IOException("Wrong format for startDate content");
                    result.startDate = startDate;
                    break;
                case "endDate":
                    long endDate = Clock.parseTimestamp(reader.nextString());
                    if (endDate == -1) throw new IOException("Wrong format for endDate content");
                    result.endDate = endDate;
                    break;
                case "sequence":
                    result.sequence = reader.nextInt();
                    break;
                case "keyCombo":
                    // Only the low 8 bits of the number survive the cast before the combo is
                    // decoded; for example 263 becomes 7.
                    KeyCombo keyCombo = KeyCombo.fromByte((byte) reader.nextInt());
                    // Each part of the combo must be within its allowed range
                    if (!(keyCombo.key >= 0 && keyCombo.key <= 7
                            && keyCombo.modifier >= 0 && keyCombo.modifier <= 3
                            && keyCombo.mode.value >= 0 && keyCombo.mode.value <= 3))
                        throw new IOException("Wrong format for keyCombo content");
                    result.keyCombo = keyCombo;
                    break;
                case "opCode":
                    int opCode = reader.nextInt();
                    if (!ProtocolCommands.isValidCommand(opCode)) throw new IOException("Wrong format for opCode content");
                    result.opCode = opCode;
                    break;
                case "hash":
                    String hash = reader.nextString();
                    // Exactly 64 lowercase hex characters, decoded to 32 bytes; uppercase digits
                    // are rejected.
                    if (!hash.matches("[0-9a-f]{64}")) throw new IOException("Wrong format for hash content");
                    result.hash = Clock.hexToBytes(hash);
                    break;
                case "usageLimit":
                    result.usageLimit = reader.nextInt();
                    break;
                case "phy":
                    String phy = reader.nextString();
                    // Exactly 8 lowercase hex characters.
                    if (!phy.matches("[0-9a-f]{8}")) throw new IOException("Wrong format for phy content");
                    result.phy = phy;
                    break;
                case "serverParams":
                    // Unlike the other hex fields, serverParams gets no format check before
                    // decoding.
                    result.serverParams = Clock.hexToBytes(reader.nextString());
                    break;
                case "proactiveMode":
                    int proactiveMode = reader.nextInt();
                    if (proactiveMode != 2 &&
                            proactiveMode != 0 &&
                            proactiveMode != 1) throw new IOException("Wrong value for proactiveMode");
                    result.proactiveMode = proactiveMode;
                    break;
                default:
                    handled = false;
            }
            // Unknown names must still have their value consumed so the reader lands on the next
            // name.
            if (!handled) reader.skipValue();
        }
        reader.endObject();

        // Runs after all fields are read, so a missing phy or a usageLimit below -1 is caught here
        // whatever the field order.
        if (!result.isValid()) throw new IOException("Invalid content");
        return result;
    }

    final void consumeUsage() {
        usageLimit--;
    }

    @Override
    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        super.writeFields(jsonWriter);
        jsonWriter.name("usageLimit").value(usageLimit);
        jsonWriter.name("phy").value(phy);
        jsonWriter.name("serverParams").value(Clock.bytesToHex(serverParams));
        jsonWriter.name("proactiveMode").value(proactiveMode);
        jsonWriter.endObject();
    }

    @Override
    public final boolean isValid() {
        return super.isValid() && usageLimit >= -1 && !phy.equals("");
    }

    @Override
    public final int hashCode() {
        // Adds usageLimit and phy to the header hash; serverParams and proactiveMode do not
        // contribute.
        int result = super.hashCode();
        result = 31 * result + usageLimit;
        result = 31 * result + phy.hashCode();
        return result;
    }
}
