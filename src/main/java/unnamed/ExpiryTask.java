/*
 * Removes every key whose end date has been reached from each operation the OperationManager
 * holds. It also drops operations left without keys once their retrieveAfter time has passed,
 * writes back the operations it keeps after a change, and finally calls update to rebuild the
 * derived state. scheduleNextChange posts it on the manager's handler.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

final class ExpiryTask implements Runnable {
    private final OperationManager manager;
    ExpiryTask(OperationManager manager) {
        this.manager = manager;
    }

    @Override public final void run() {
        OperationManager self = this.manager;
        final long now = Clock.now();
        AccessKeySet operation;
        // once set, every following operation is saved as well
        boolean modified = false;

        for (Iterator<Map.Entry<String, AccessKeySet>> it = self.operations.entrySet().iterator(); it.hasNext(); ) {
            operation = it.next().getValue();
            for (Iterator<AccessKey> key = operation.keys.iterator(); key.hasNext(); ) {
                AccessKey accessKey = key.next();
                // A key ending exactly at now already counts as expired.
                if (now >= accessKey.endDate) {
                    new StringBuilder("Key for ").append(accessKey.phy).append("-").append(accessKey.opCode)
                            .append(" in operation ").append(operation.record.deviceId).append(" has expired, removed");
                    key.remove();
                    modified = true;
                }
            }
            // An empty operation is kept until retrieveAfter has passed; a not retrieved one (-1) is kept.
            if (operation.keys.isEmpty() && operation.retrieveAfter != -1 && operation.retrieveAfter < now) {
                new StringBuilder("Operation ").append(operation.record.deviceId).append(" is empty, removed");
                it.remove();
                modified = true;
            } else if (modified) {
                self.saveOperation(operation);
            }
        }

        // Runs even when nothing changed, so the active sets, the devices and the next expiry post
        // are recomputed on every run.
        self.update();
    }
}
