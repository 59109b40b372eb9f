/*
 * Holds one downloaded set of access keys for a device, with its display metadata, and presents it
 * as a Reservation. parse builds the set from a JSON object and tags it with the caller's device
 * id. It then derives the status, date range and per-device schedule entries from the metadata and
 * the keys. These derived values live in the KeyRecord that the Reservation getters read. write
 * serializes retrieveAfter, the token, keys, metadata and visibility. It does not write the device
 * id, the status, the record dates or the schedule entries, so parse rebuilds them on every read.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public final class AccessKeySet implements Reservation {
    public KeyRecord record = new KeyRecord();
    long retrieveAfter = 0;
    String token = "";
    /**
     * Replaced as a whole when a keys field is parsed; one bad key makes the whole parse throw.
     */
    public ArrayList<AccessKey> keys = new ArrayList<>();

    AccessKeySet() {
    }

    static AccessKeySet parse(JsonReader jsonReader, String deviceId) throws IOException {
        jsonReader.beginObject();

        AccessKeySet parsedSet = new AccessKeySet();
        // The device id comes from the caller, never from the JSON.
        parsedSet.record.deviceId = deviceId;

        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "token":
                    parsedSet.token = jsonReader.nextString();
                    break;
                case "retrieveAfter":
                    parsedSet.retrieveAfter = Clock.parseTimestamp(jsonReader.nextString());
                    break;
                case "metadata":
                    // Metadata may be an array; the locations and devices of further entries are merged into the first
                    boolean isList = jsonReader.peek() == JsonToken.BEGIN_ARRAY;
                    if (isList) jsonReader.beginArray();
                    // The first entry may be an object or a string holding JSON, which is parsed
                    // with its own reader.
                    if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        parsedSet.record.metadata = KeyMetadata.parse(jsonReader);
                    } else {
                        parsedSet.record.metadata = KeyMetadata.parse(new JsonReader(new StringReader(jsonReader.nextString())));
                    }
                    // Later entries are read only while the next token is an object.
                    if (isList) while (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                        for (KeyMetadata.Location parsedLocation : KeyMetadata.parse(jsonReader).locations) {
                            KeyMetadata.Location targetLocation = null;
                            // Locations match by name and devices by phy. A new location is added
                            // whole; a known one gains only devices whose phy it lacks. Example: a
                            // first entry with location A holding phy 1 and a second with A
                            // holding phy 1 and 2 leave A with 1 and 2.
                            for (KeyMetadata.Location location : parsedSet.record.metadata.locations)
                                if (parsedLocation.name.equals(location.name)) {
                                    targetLocation = location;
                                    break;
                                }

                            if (targetLocation == null) parsedSet.record.metadata.locations.add(parsedLocation);
                            else for (KeyMetadata.Device parsedDevice : parsedLocation.devices) {
                                boolean present = false;
                                for (KeyMetadata.Device device : targetLocation.devices)
                                    if (parsedDevice.phy.equals(device.phy)) {
                                        present = true;
                                        break;
                                    }
                                if (!present) targetLocation.devices.add(parsedDevice);
                            }
                        }
                    }
                    if (isList) jsonReader.endArray();
                    break;
                case "keys":
                    jsonReader.beginArray();
                    // A repeated keys field replaces the earlier list instead of extending it.
                    parsedSet.keys.clear();
                    while (jsonReader.hasNext())
                        parsedSet.keys.add(AccessKey.parse(jsonReader));
                    jsonReader.endArray();
                    break;
                case "visible":
                    parsedSet.record.visible = jsonReader.nextBoolean();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        jsonReader.endObject();
        // Derived fields need both the metadata and the keys, so they are computed only after the
        // whole object is read.
        parsedSet.computeDerivedFields();
        return parsedSet;
    }

    /**
     * Status is 1 for a renewable set. Otherwise it is 2 when any key's opCode is a no-reply
     * command, and 0 when none is.
     */
    private void computeDerivedFields() {
        if (!record.metadata.renewable) {
            record.status = 0;
            for (AccessKey key : keys)
                if (ProtocolCommands.isNoReplyCommand(key.opCode) == 1) {
                    record.status = 2;
                    break;
                }
        } else record.status = 1;

        // A non-zero metadata start wins; with 0 the earliest key start is used, and with no keys
        // it stays Long.MAX_VALUE.
        record.startDate = record.metadata.additionalParameters.start;
        if (record.startDate == 0) {
            record.startDate = Long.MAX_VALUE;
            for (AccessKey key : keys)
                if (record.startDate > key.startDate) record.startDate = key.startDate;
        }
        // Likewise a zero end falls back to the latest key end and stays 0 when there are no keys.
        record.endDate = record.metadata.additionalParameters.end;
        if (record.endDate == 0) {
            record.endDate = 0;
            for (AccessKey key : keys)
                if (record.endDate < key.endDate) record.endDate = key.endDate;
        }

        // Each metadata device gets one schedule entry per key sharing its phy, appended to
        // whatever usages it already holds. Keys whose phy matches no device produce no entry.
        for (KeyMetadata.Location location : record.metadata.locations)
            for (KeyMetadata.Device device : location.devices) {
                ArrayList<KeyMetadata.ScheduleEntry> usages = device.usages;
                String devicePhy = device.phy;
                for (AccessKey key : keys)
                    if (key.phy.equals(devicePhy)) usages.add(new KeyMetadata.ScheduleEntry(key.opCode, key.proactiveMode, key.startDate, key.endDate, key.usageLimit));
            }
    }

    @Override
    public final int getStatus() {
        return record.status;
    }

    /**
     * Writes metadata as a single object, not an array, and leaves out the keys and locations
     * arrays when they are empty, since parse keeps empty lists by default.
     */
    final void write(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("retrieveAfter").value(Clock.formatTimestamp(retrieveAfter));
        jsonWriter.name("token").value(token);
        if (!keys.isEmpty()) {
            jsonWriter.name("keys").beginArray();
            for (AccessKey key : keys) key.writeJson(jsonWriter);
            jsonWriter.endArray();
        }
        jsonWriter.name("metadata");
        {
            final KeyMetadata metadata = record.metadata;
            jsonWriter.beginObject();
            jsonWriter.name("additionalParameters");
            {
                final KeyMetadata.AdditionalParameters parameters = metadata.additionalParameters;
                jsonWriter.beginObject();
                jsonWriter.name("logo").value(parameters.logo);
                jsonWriter.name("organizer").value(parameters.organizer);
                jsonWriter.name("description").value(parameters.description);
                jsonWriter.name("name").value(parameters.name);
                // Written from the metadata parameters, not from the derived record dates.
                jsonWriter.name("start").value(Clock.formatTimestamp(parameters.start));
                jsonWriter.name("end").value(Clock.formatTimestamp(parameters.end));
                jsonWriter.endObject();
            }
            jsonWriter.name("isRenewable").value(metadata.renewable);
            if (!metadata.locations.isEmpty()) {
                jsonWriter.name("locations").beginArray();
                for (KeyMetadata.Location location : metadata.locations) {
                    jsonWriter.beginObject();
                    if (!location.devices.isEmpty()) {
                        jsonWriter.name("devices").beginArray();
                        for (KeyMetadata.Device device : location.devices) {
                            jsonWriter.beginObject();
                            jsonWriter.name("phy").value(device.phy);
                            jsonWriter.name("name").value(device.name);
                            jsonWriter.endObject();
                        }
                        jsonWriter.endArray();
                    }
                    if (location.address != null) {
                        jsonWriter.name("address");
                        final KeyMetadata.Address address = location.address;
                        jsonWriter.beginObject();
                        jsonWriter.name("number").value(address.number);
                        jsonWriter.name("street").value(address.street);
                        jsonWriter.name("streetComp").value(address.streetComp);
                        jsonWriter.name("zipCode").value(address.zipCode);
                        jsonWriter.name("city").value(address.city);
                        jsonWriter.name("geoX").value(address.geoX);
                        jsonWriter.name("geoY").value(address.geoY);
                        jsonWriter.endObject();
                    }
                    jsonWriter.name("name").value(location.name);
                    jsonWriter.endObject();
                }
                jsonWriter.endArray();
            }
            jsonWriter.endObject();
        }
        jsonWriter.name("visible").value(record.visible);
        jsonWriter.endObject();
    }

    @Override
    public final long getStart() {
        return record.startDate;
    }

    @Override
    public final long getEnd() {
        return record.endDate;
    }

    @Override
    public final String getName() {
        return record.metadata.additionalParameters.name;
    }

    @Override
    public final String getDescription() {
        return record.metadata.additionalParameters.description;
    }

    @Override
    public final String getOrganizer() {
        return record.metadata.additionalParameters.organizer;
    }

    @Override
    public final VenueData getVenue() {
        return record.metadata;
    }

    /**
     * Takes the smaller of the record start and every key start. Because a metadata start
     * overrides the keys in the record, this can be earlier than getStart. Example: record start
     * 100 with key starts 50 and 200 gives 50.
     */
    final long earliestStartDate() {
        long result = record.startDate;
        for (AccessKey key : keys) if (key.startDate < result) result = key.startDate;
        return result;
    }

    /**
     * The mirror of earliestStartDate: the larger of the record end and every key end.
     */
    final long latestEndDate() {
        long result = record.endDate;
        for (AccessKey key : keys) if (key.endDate > result) result = key.endDate;
        return result;
    }
}
