package unnamed;

/**
 * Stateless shared callback that sends feedback only after a successful heartbeat check.
 */
final class RefreshOnSuccessListener implements RequirementsManager.HeartbeatCallback {
    static final RequirementsManager.HeartbeatCallback LISTENER = new RefreshOnSuccessListener();

    private RefreshOnSuccessListener() {
    }

    @Override
    public final void onResult(boolean success) {
        if (success) OperationManager.getInstance().sendFeedback();
    }
}
