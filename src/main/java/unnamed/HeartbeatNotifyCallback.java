/*
 * Ignores whether the heartbeat succeeded and always asks the held RequirementsManager to notify
 * its resources, passing false.
 */
package unnamed;

/**
 * Reports the requirement changes once the heartbeat that follows a connectivity change answers.
 */
final class HeartbeatNotifyCallback implements RequirementsManager.HeartbeatCallback {
    private final RequirementsManager manager;

    HeartbeatNotifyCallback(RequirementsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(boolean checkResult) {
        manager.notifyResources(false);
    }
}
