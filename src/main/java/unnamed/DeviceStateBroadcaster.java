/*
 * Observes one device's door state and relays each change to all clients through the service held
 * by the link, which also supplies the device id.
 */
package unnamed;

final class DeviceStateBroadcaster implements DeviceState.StateObserver {
    private final DeviceLink link;

    DeviceStateBroadcaster(DeviceLink link) {
        this.link = link;
    }

    @Override
    public final void onStateChanged(DeviceState.DoorInfo newDoor) {
        // Every door state change is broadcast as 6020, tagged with the device id.
        link.service.broadcastData(6020, link.device.data.id, newDoor);
    }
}
