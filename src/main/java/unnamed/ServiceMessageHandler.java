/*
 * Routes client messages and publishes a snapshot of operations and devices. sendSnapshot detaches
 * the old DeviceLinks, builds one per known device and broadcasts the data under code 5040.
 * dispatchMessage first offers each message to those links, then handles codes 5010, 5020 and 5030
 * itself. A false return leaves the message to the caller.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class ServiceMessageHandler {
    public Service service;
    private ArrayList<OperationState> operations;
    private ArrayList<DeviceLink> links;

    public ServiceMessageHandler(Service service, Callback deviceReady) {
        this.service = service;
        operations = new ArrayList<>();
        links = new ArrayList<>();

        OperationManager.init(service, deviceReady);
    }

    public final void sendSnapshot() {
        for(OperationState operation : operations);

        operations.clear();

        // Removing the observer and clearing the service makes an old link skip every later
        // message, and its pending DeviceResultCallback sends nothing.
        for(DeviceLink link : links) {
            link.device.removeObserver(link.listener);
            link.device = null;
            link.service = null;
        }

        links.clear();

        ArrayList<KeyRecord> operationDatas = new ArrayList<>();

        // One OperationState per active operation, with its record collected for the broadcast.
        for(AccessKeySet operation : OperationManager.getInstance().activeOperations.values()) {
            this.operations.add(new OperationState());
            operationDatas.add(operation.record);
        }

        ArrayList<DeviceData> deviceDatas = new ArrayList<>();

        HashMap<String, Device> knownDevices = OperationManager.getInstance().devices;
        HashMap<String, Device> activeDevices = OperationManager.getInstance().activeDevices;

        // Every known device gets a new link, active or not; the active ones are sent only as the
        // address list below.
        for(Device device : knownDevices.values()) {
            links.add(new DeviceLink(service, device));
            deviceDatas.add(device.data);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("operationDatas", operationDatas);
        bundle.putSerializable("knownDeviceDatas", deviceDatas);
        // The key set is copied into an ArrayList so the bundle can store it as a Serializable.
        bundle.putSerializable("activePhys", new ArrayList<>(activeDevices.keySet()));
        this.service.broadcastBundle(5040, bundle);

    }

    public final boolean dispatchMessage(Message message) {
        if(service != null) {
            for(OperationState operation : operations);

            // The first link that accepts the message takes it, and the codes below are never
            // checked.
            for (DeviceLink link : links) {
                if (!dispatchDeviceMessage(message, link))
                    continue;

                return true;
            }

            // peekData gives null instead of creating an empty bundle, so a message without data
            // reaches the switch with data null.
            Bundle bundle = message.peekData();
            Serializable data = null;

            if (bundle != null)
                data = bundle.getSerializable("data");

            switch (message.what) {
                case 5010:
                    if (data == null)
                        throw new RuntimeException("Missing bundle data");

                    // The string is the device address with a single trailing flag: "AB:CD1" gives
                    // address "AB:CD" and active true, and any last character other than "1" means
                    // false. An empty string makes substring throw.
                    String compound = (String)data;

                    String phy = compound.substring(0, compound.length() - 1);
                    boolean active = compound.substring(compound.length() - 1).equals("1");

                    OperationManager manager = OperationManager.getInstance();
                    AccessKeySet target = manager.operations.get(phy);

                    if (target != null) {
                        // Saving and updating happen only when the flag actually changes.
                        if(target.record.visible != active) {
                            target.record.visible = active;
                            manager.saveOperation(target);
                            manager.update();
                        }
                    }

                    // Acknowledged even when no operation matches the address.
                    this.service.acknowledge(message);
                    message.recycle();
                    return true;
                case 5020:
                    if (data == null)
                        throw new RuntimeException("Missing bundle data");

                    // The message goes to the reply callback and is not recycled here.
                    OperationManager.getInstance().fetchOperation((AccessToken) data, new FetchReplyCallback(this, message));
                    return true;
                case 5030:
                    OperationManager.getInstance().requestUpdate(new UpdateReplyCallback(this, message));
                    return true;
                default:
                    // Other codes return false so the caller can handle them.
                    return false;
            }
        }

        return false;
    }

    /**
     * Claims only code 6010 messages whose bundle id equals this link's device id; detached links,
     * missing ids and other ids all return false.
     */
    private boolean dispatchDeviceMessage(Message message, DeviceLink link) {
        if(link.service == null)
            return false;

        Bundle bundle = message.peekData();
        Identifier id = null;
        Serializable data = null;

        if(bundle != null) {
            id = (Identifier)bundle.getSerializable("id");
            data = bundle.getSerializable("data");
        }

        if(id != null) {
            if(id.equals(link.device.data.id)) {
                switch (message.what) {
                    case 6010:
                        if (data == null)
                            throw new RuntimeException("Missing bundle data");

                        // The data must be an Integer command code; DeviceResultCallback replies
                        // with the result and recycles the message.
                        link.device.runCommand((Integer) data, new DeviceResultCallback(link, message));
                        return true;
                    default:
                        return false;
                }
            }
            else {
                return false;
            }
        }

        return false;
    }
}
