// Stand-in for the BLE library's advertising parameters.
package unnamed;

public final class AdvertiseParams {
    /**
     * In the order of the AdvertiseSettings.ADVERTISE_MODE_* values.
     */
    public enum Mode {
        LOW_POWER, BALANCED, LOW_LATENCY;

        public static Mode fromNative(int mode) {
            return values()[mode];
        }
    }

    /**
     * In the order of the AdvertiseSettings.ADVERTISE_TX_POWER_* values.
     */
    public enum Power {
        ULTRA_LOW, LOW, MEDIUM, HIGH;

        public static Power fromNative(int power) {
            return values()[power];
        }
    }

    public final Mode mode;
    public final Power power;
    public final ScanTiming timeout;

    public AdvertiseParams(Mode mode, Power power, ScanTiming timeout) {
        this.mode = mode;
        this.power = power;
        this.timeout = timeout;
    }
}
