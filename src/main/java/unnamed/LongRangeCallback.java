/*
 * Observes one device for one long range key and shows a tappable notification when the device
 * reaches state 0.
 */
package unnamed;

final class LongRangeCallback implements DeviceState.StateObserver {
    private final DeviceScanner scanner;
    private final String name;
    private final String phy;
    private final int code;

    LongRangeCallback(DeviceScanner scanner, String name, String phy, int code) {
        this.scanner = scanner;
        this.name = name;
        this.phy = phy;
        this.code = code;
    }

    public final void onStateChanged(DeviceState.DoorInfo newDoor) {

        // State 0 does nothing while suspended; state 4 cancels even then, and all other states
        // are ignored.
        if (newDoor.state == 0 && !scanner.suspended)
            scanner.showNotification(name, phy, code, false);
        else if (newDoor.state == 4)
            scanner.cancelNotification(phy);
    }
}
