/*
 * Receives each fetch result of an OperationManager update cycle. While operations are pending, it
 * starts the next one. Once the queue is empty, it publishes the update and reports the cycle's
 * outcome. A single NO_CONNECTION anywhere in the cycle leaves busy set, so the final code is 2.
 */
package unnamed;

/**
 * Runs the next request of an update cycle, or ends the cycle: 0 done, 2 no connection.
 */
final class ConnectionResultCallback implements ValueListener<OperationManager.FetchResult> {
    private final OperationManager.UpdateScheduler scheduler;

    ConnectionResultCallback(OperationManager.UpdateScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onValue(OperationManager.FetchResult result) {
        OperationManager.UpdateScheduler s = this.scheduler;
        // close() nulls the callbacks; the cycle stops there.
        if (s.callbacks == null)
            return;
        if (result == OperationManager.FetchResult.NO_CONNECTION)
            s.busy = true;
        if (!s.pendingOperations.isEmpty()) {
            // Each popped operation reports back here, so they run one at a time.
            s.updateOperation(s.pendingOperations.pop());
        } else {
            // The snapshot from update() reaches the clients before the status reply.
            OperationManager.getInstance().update();
            s.notifyCallbacks(s.busy ? 2 : 0);
        }
    }
}
