/*
 * A failed check does nothing. The private constructor makes LISTENER the only instance, so it can
 * be handed to any number of heartbeat checks.
 */
package unnamed;

/**
 * Stateless shared callback that sends feedback only after a successful heartbeat check.
 */
final class FeedbackOnSuccessListener implements RequirementsManager.HeartbeatCallback {
    static final RequirementsManager.HeartbeatCallback LISTENER = new FeedbackOnSuccessListener();

    private FeedbackOnSuccessListener() {
    }

    @Override
    public final void onResult(boolean success) {
        if (success) OperationManager.getInstance().sendFeedback();
    }
}
