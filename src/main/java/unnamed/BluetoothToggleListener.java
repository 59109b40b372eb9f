package unnamed;

/**
 * Reports the requirement changes once the heartbeat that follows a connectivity change answers.
 */
final class BluetoothToggleListener implements RequirementsManager.HeartbeatCallback {
    private final RequirementsManager manager;

    BluetoothToggleListener(RequirementsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(boolean checkResult) {
        manager.notifyResources(false);
    }
}
