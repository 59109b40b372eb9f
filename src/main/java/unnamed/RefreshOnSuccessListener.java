package unnamed;

/**
 * Stateless shared callback that sends feedback only after a successful heartbeat check.
 */
final class RefreshOnSuccessListener implements RequirementsManager.ResultCallback {
    static final RequirementsManager.ResultCallback LISTENER = new RefreshOnSuccessListener();

    private RefreshOnSuccessListener() {
    }

    @Override
    public final void onResult(boolean success) {
        if (success) OperationManager.getInstance().sendFeedback();
    }
}
