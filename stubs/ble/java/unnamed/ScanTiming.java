// Stand-in for the BLE library's scan/advertise timing type.
package unnamed;

public final class ScanTiming {
    public final long millis;

    private ScanTiming(long millis) {
        this.millis = millis;
    }

    public static ScanTiming fromMillis(long millis) {
        return new ScanTiming(millis);
    }

    /**
     * No timing, or zero or less, means disabled.
     */
    public static boolean isDisabled(ScanTiming timing) {
        return timing == null || timing.millis <= 0;
    }
}
