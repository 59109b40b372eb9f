package unnamed;

final class BooleanResultCallback implements ValueListener {
    private final DeviceScanner receiver;
    private final String phy;

    BooleanResultCallback(DeviceScanner receiver, String phy) {
        this.receiver = receiver;
        this.phy = phy;
    }

    /**
     * Maps the command result onto the stored notification for this address: true to success,
     * false to failure.
     */
    public final void onValue(Object newValue) {
        boolean result = (boolean)newValue;

        // The notification is gone if the device left range while the command ran.
        if (receiver.notifications.containsKey(phy))
            receiver.notifications.get(phy).updateState(result ? DeviceScanner.ScanNotification.STATE_SUCCESS : DeviceScanner.ScanNotification.STATE_FAILED);
    }
}
