/*
 * Pairs the service with one device and, on construction, subscribes a DeviceStateBroadcaster
 * built on this link as an observer of that device.
 */
package unnamed;

import fr.dralerix.welcomrcore.internal.service.Service;

final class DeviceLink {
    Device device;
    Service service;
    DeviceState.StateObserver listener;

    DeviceLink(Service service, Device device) {
        this.listener = new DeviceStateBroadcaster(this);
        this.service = service;
        this.device = device;
        device.addObserver(this.listener);
    }
}
