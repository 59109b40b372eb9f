/*
 * Models the descriptive metadata of a key set: display parameters, a renewable flag and a list of
 * locations, each with an address and the devices there. Each parse method reads one JSON object
 * field by field and skips names it does not know. Missing fields keep their defaults of empty
 * strings, zeros and empty lists. The classes also serve as the VenueData, Venue, Section and
 * SectionItem views, and their getters return their own fields and lists directly. Device usages
 * are never read from JSON; AccessKeySet fills them from the keys, and they take no part in equals
 * or hashCode.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class KeyMetadata implements VenueData {
    /**
     * Replaced as a whole when additionalParameters is parsed, so a later occurrence overrides an
     * earlier one.
     */
    public AdditionalParameters additionalParameters = new AdditionalParameters();
    ArrayList<Location> locations = new ArrayList<>();
    boolean renewable = false;

    KeyMetadata() {
    }

    static KeyMetadata parse(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();

        final KeyMetadata metadata = new KeyMetadata();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "isRenewable":
                    metadata.renewable = jsonReader.nextBoolean();
                    break;
                case "additionalParameters":
                    jsonReader.beginObject();

                    // A fresh object is built so missing fields keep their empty defaults rather
                    // than values from an earlier occurrence.
                    final AdditionalParameters parameters = new AdditionalParameters();
                    while (jsonReader.hasNext()) {
                        switch (jsonReader.nextName()) {
                            case "organizer":
                                parameters.organizer = jsonReader.nextString();
                                break;
                            case "description":
                                parameters.description = jsonReader.nextString();
                                break;
                            case "name":
                                parameters.name = jsonReader.nextString();
                                break;
                            case "logo":
                                parameters.logo = jsonReader.nextString();
                                break;
                            case "start":
                                // Dates are stored as parseTimestamp returns them, without the -1
                                // check that AccessKey applies.
                                parameters.start = Clock.parseTimestamp(jsonReader.nextString());
                                break;
                            case "end":
                                parameters.end = Clock.parseTimestamp(jsonReader.nextString());
                                break;
                            default:
                                jsonReader.skipValue();
                                break;
                        }
                    }

                    jsonReader.endObject();
                    metadata.additionalParameters = parameters;
                    break;
                case "locations":
                    jsonReader.beginArray();
                    // Clearing makes a repeated locations field replace the earlier list.
                    metadata.locations.clear();
                    while (jsonReader.hasNext()) {
                        metadata.locations.add(Location.parse(jsonReader));
                    }
                    jsonReader.endArray();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();

        return metadata;
    }

    @Override
    public final List<? extends Venue> getVenues() {
        // The live list is returned, so later additions, such as merged locations, show through.
        return locations;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final KeyMetadata metadata = (KeyMetadata) o;

        if (renewable != metadata.renewable) return false;
        if (!additionalParameters.equals(metadata.additionalParameters)) return false;
        // Locations are compared in order, element by element, through Location.equals.
        return locations.equals(metadata.locations);
    }

    @Override
    public final int hashCode() {
        int result = additionalParameters.hashCode();
        result = 31 * result + locations.hashCode();
        result = 31 * result + (renewable ? 1 : 0);
        return result;
    }

    /**
     * Display fields plus optional start and end bounds; to AccessKeySet a 0 bound means unset,
     * and it then falls back to the key dates.
     */
    public static final class AdditionalParameters implements Serializable {
        public String organizer = "";
        public String description = "";
        public String name = "";
        String logo = "";
        long start = 0, end = 0;

        AdditionalParameters() {
        }
    }

    /**
     * One named place; address starts as an empty Address and devices as an empty list.
     */
    public static final class Location implements Venue {
        ArrayList<Device> devices = new ArrayList<>();
        Address address = new Address();
        String name = "";

        Location() {
        }

        private static Location parse(JsonReader jsonReader) throws IOException {
            jsonReader.beginObject();

            final Location location = new Location();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "name":
                        location.name = jsonReader.nextString();
                        break;
                    case "address":
                        jsonReader.beginObject();

                        // As with parameters, a fresh Address replaces the default whenever the
                        // field is present.
                        final Address address = new Address();
                        while (jsonReader.hasNext()) {
                            switch (jsonReader.nextName()) {
                                case "number":
                                    address.number = jsonReader.nextString();
                                    break;
                                case "street":
                                    address.street = jsonReader.nextString();
                                    break;
                                case "streetComp":
                                    address.streetComp = jsonReader.nextString();
                                    break;
                                case "zipCode":
                                    address.zipCode = jsonReader.nextString();
                                    break;
                                case "city":
                                    address.city = jsonReader.nextString();
                                    break;
                                // geoX and lon fill the same field, as do geoY and lat; when both
                                // spellings appear, the later one wins.
                                case "geoX":
                                case "lon":
                                    address.geoX = jsonReader.nextDouble();
                                    break;
                                case "geoY":
                                case "lat":
                                    address.geoY = jsonReader.nextDouble();
                                    break;
                                default:
                                    jsonReader.skipValue();
                                    break;
                            }
                        }

                        jsonReader.endObject();
                        location.address = address;
                        break;
                    case "devices":
                        jsonReader.beginArray();
                        // A repeated devices field replaces the earlier list.
                        location.devices.clear();

                        while (jsonReader.hasNext()) {
                            location.devices.add(Device.parse(jsonReader));
                        }

                        jsonReader.endArray();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();

            return location;
        }

        @Override
        public final VenueData.Address getAddress() {
            return address;
        }

        @Override
        public final String getTitle() {
            return name;
        }

        @Override
        public final List<? extends Section> getSections() {
            // The devices serve as the sections of this venue.
            return devices;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Location location = (Location) o;

            //noinspection SimplifiableIfStatement
            if (!devices.equals(location.devices)) return false;
            if (!address.equals(location.address)) return false;
            return name.equals(location.name);
        }

        @Override
        public final int hashCode() {
            int result = devices.hashCode();
            result = 31 * result + address.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }

    /**
     * Postal and geographic data; geoY is served as the latitude and geoX as the longitude.
     */
    public static final class Address implements VenueData.Address {
        String number = "", street = "", streetComp = "";
        String zipCode = "", city = "";
        double geoX = 0, geoY = 0;

        Address() {
        }

        @Override
        public final String getStreet() {
            return street;
        }

        @Override
        public final String getCity() {
            return city;
        }

        @Override
        public final double getLatitude() {
            return geoY;
        }

        @Override
        public final double getLongitude() {
            return geoX;
        }

        @Override
        public final String getPostcode() {
            // The zip code is served as the postcode.
            return zipCode;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Address address = (Address) o;

            if (!number.equals(address.number)) return false;
            if (!zipCode.equals(address.zipCode)) return false;
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // agrees with hashCode using the raw bits.
            if (Double.compare(address.geoX, geoX) != 0) return false;
            if (Double.compare(address.geoY, geoY) != 0) return false;
            if (!street.equals(address.street)) return false;
            if (!streetComp.equals(address.streetComp)) return false;
            return city.equals(address.city);
        }

        @Override
        public final int hashCode() {
            int result;
            long temp;
            result = number.hashCode();
            result = 31 * result + street.hashCode();
            result = 31 * result + streetComp.hashCode();
            result = 31 * result + zipCode.hashCode();
            result = 31 * result + city.hashCode();
            // Each double is folded to an int by XORing the high and low halves of its bit
            // pattern, the same way Double.hashCode does.
            temp = Double.doubleToLongBits(geoX);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(geoY);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * One device at a location, identified by phy. usages collects schedule entries derived from
     * keys and is filled only after parse.
     */
    static final class Device implements Section {
        ArrayList<ScheduleEntry> usages = new ArrayList<>();
        String phy = "", name = "";

        private static Device parse(JsonReader jsonReader) throws IOException {
            jsonReader.beginObject();

            final Device device = new Device();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "name":
                        device.name = jsonReader.nextString();
                        break;
                    case "phy":
                        device.phy = jsonReader.nextString();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();

            return device;
        }

        @Override
        public final String getName() {
            return name;
        }

        /**
         * Returns the live usages list that AccessKeySet appends to.
         */
        @Override
        public final List<ScheduleEntry> getItems() {
            return usages;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Device device = (Device) o;

            // Only phy and name count, so a device compares equal before and after schedule
            // entries are added.
            if (!phy.equals(device.phy)) return false;
            return name.equals(device.name);
        }

        @Override
        public final int hashCode() {
            int result = phy.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }

    /**
     * Copies one key's opCode, mode, dates and limit when the set is parsed; later consumeUsage
     * calls on the key do not change it.
     */
    static final class ScheduleEntry implements SectionItem {
        private int opCode;
        private int proactiveMode;
        private long startDate;
        private long endDate;
        private int usageLimit;

        ScheduleEntry(int opCode, int proactiveMode, long startDate, long endDate, int usageLimit) {
            this.opCode = opCode;
            this.proactiveMode = proactiveMode;
            this.startDate = startDate;
            this.endDate = endDate;
            this.usageLimit = usageLimit;
        }

        @Override
        public final int getId() {
            // The opCode serves as the item id, so two keys with the same opCode on one device
            // give equal ids.
            return opCode;
        }

        @Override
        public final long getStart() {
            return startDate;
        }

        @Override
        public final long getEnd() {
            return endDate;
        }
    }
}
