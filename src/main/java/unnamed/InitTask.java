/*
 * Runs the manager's first update, reports readiness, then starts the update schedule.
 */
package unnamed;

/**
 * Posted by the OperationManager constructor: publishes the loaded operations, reports the
 * manager ready and starts the update cycle.
 */
final class InitTask implements Runnable {
    private final OperationManager manager;
    private final Callback ready;

    InitTask(OperationManager manager, Callback ready) {
        this.manager = manager;
        this.ready = ready;
    }

    @Override
    public final void run() {
        OperationManager self = this.manager;
        // Skipped when the manager was closed before the post ran.
        if (OperationManager.instance != self)
            return;
        // Update runs before onComplete, so whoever waits on ready already sees the loaded
        // operations.
        self.update();
        ready.onComplete();
        // Scheduling starts last, only after readiness has been reported.
        self.scheduleUpdate(false, null);
    }
}
