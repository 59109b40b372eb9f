/*
 * Observes one device for one short range key: in state 3 it either runs the command at once or
 * shows a tappable notification.
 */
package unnamed;

final class ShortRangeCallback implements DeviceState.StateObserver {
    private final DeviceScanner scanner;
    private final String name;
    private final String phy;
    private final int code;

    ShortRangeCallback(DeviceScanner scanner, String name, String phy, int code) {
        this.scanner = scanner;
        this.name = name;
        this.phy = phy;
        this.code = code;
    }

    public final void onStateChanged(DeviceState.DoorInfo newDoor) {

        // While suspended the command runs directly with a listener that ignores the result;
        // otherwise the user must tap. State 4 cancels the notification and other states are
        // ignored.
        if (newDoor.state == 3) {
            if (scanner.suspended)
                scanner.executeCommand(name, phy, code, true, NoOpCallback.instance);
            else
                scanner.showNotification(name, phy, code, true);
        } else if (newDoor.state == 4)
            scanner.cancelNotification(phy);
    }
}
