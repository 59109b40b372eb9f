/*
 * Handles the result of an authenticated command on a device. It forwards the result to the
 * caller's listener. When access was granted, it charges one use to the matching access key and
 * saves the change. The key is found through OperationManager's device and operation maps, so both
 * must already hold the device and the named operation for the use to be recorded. Nothing runs
 * once the device is inactive; otherwise a heartbeat check follows every result.
 */
package unnamed;

final class AccessGrantCallback implements Authenticator.ResultCallback {
    private final Device device;
    private final DeviceState.CommandCallback listener;
    /**
     * The first element is read only on a status 5 result, so it must be filled by then.
     */
    private final Result[] out;
    private final int opCode;
    private final Device.OperationRef grant;

    AccessGrantCallback(Device device, DeviceState.CommandCallback listener, Result[] out, int opCode, Device.OperationRef grant) {
        this.device = device;
        this.listener = listener;
        this.out = out;
        this.opCode = opCode;
        this.grant = grant;
    }

    @Override
    public final void onResult(Result connResult) {

        // An inactive device drops the result entirely, including the listener call.
        if (device.active) {
            if (connResult.status == 3) BleScanner.getInstance().disconnectDevice(device.data.address);
            // A status 5 result is reported as out[0] rather than as the result that arrived.
            listener.onResult(connResult.status != 5 ? connResult : out[0]);

            final OperationManager mgr = OperationManager.getInstance();
            final String deviceId = device.data.address;
            final String operationName = grant.operationName;

            // Access counts as granted on status 5 or an INVALID_AUTHENTICITY response; only then
            // is a use charged.
            if (connResult.status == 5 || (connResult.response != null && connResult.response.status == ResponseStatus.INVALID_AUTHENTICITY)) {
                Device targetDevice = mgr.devices.get(deviceId);
                if (targetDevice != null) {
                    AccessKey foundKey = null;
                    // The key is found by operation name among the refs of this opCode; the first
                    // match wins.
                    for (Device.OperationRef ref : targetDevice.operations.get(opCode))
                        if (ref.operationName.equals(operationName)) {
                            foundKey = ref.operation;
                            break;
                        }

                    if (foundKey == null)
                        new StringBuilder("Unknown key for ").append(targetDevice).append("-").append(opCode).append(" from operation ").append(operationName).append(" for which access was granted");
                    else if (foundKey.usageLimit < 0)
                        new StringBuilder("Unusable key for ").append(targetDevice).append("-").append(opCode).append(" from operation ").append(operationName).append(" for which access was granted");
                    else if (foundKey.usageLimit != 0) {
                        // A key with limit 0 is left untouched; otherwise one use is taken, and a
                        // key reaching 0 is pushed on to -1, which the branch above treats as
                        // unusable. Example: limit 2 becomes 1, while limit 1 becomes 0 and then
                        // -1.
                        foundKey.consumeUsage();
                        if (foundKey.usageLimit == 0) foundKey.consumeUsage();
                        // Active keys are recomputed at the current time after the count changes.
                        targetDevice.updateActiveKeys(Clock.now());
                        AccessKeySet targetKeySet = mgr.operations.get(operationName);
                        if (targetKeySet == null)
                            new StringBuilder("Unknown operation ").append(operationName).append(" for which access was granted");
                        else {
                            mgr.saveOperation(targetKeySet);
                            mgr.update();
                        }
                    }
                } else new StringBuilder("Unknown device ").append(deviceId).append(" for which access was granted");
            }

            // Runs whether or not a use was charged.
            RequirementsManager.getInstance().checkHeartbeat(FeedbackOnSuccessListener.LISTENER);
        }
    }
}
