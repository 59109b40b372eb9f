/*
 * Timeout task that removes the notification for its address through the owning scanner when the
 * handler runs it.
 */
package unnamed;

final class NotificationCancelTask implements Runnable {
	private final DeviceScanner.ScanNotification notification;
    private final String phy;

	NotificationCancelTask(DeviceScanner.ScanNotification notification, String phy) {
		this.notification = notification;
        this.phy = phy;
	}

	@Override
	public final void run() {
		this.notification.scanner.cancelNotification(this.phy);
	}
}
