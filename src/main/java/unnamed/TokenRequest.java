/*
 * Collects one connectivity answer for a token fetch. The constructor asks RequirementsManager for
 * a heartbeat; whichever comes first, the heartbeat result or a requirements change, reads the
 * current requirements and passes a status to OperationManager.onTokenResult with the token,
 * listener and callback given at construction. The heartbeat's own boolean is not used.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Waits for the connectivity check asked by its constructor, or for the first requirements change,
 * then hands the internet state to OperationManager.onTokenResult once.
 */
final class TokenRequest implements PermissionRequirements.RequirementsListener, RequirementsManager.HeartbeatCallback {
    private final OperationManager manager;
    private final AccessToken token;
    private final ServiceRegistry.ResultListener listener;
    private final RequirementsManager.HeartbeatCallback callback;
    private boolean done = false;

    TokenRequest(OperationManager manager, AccessToken token, ServiceRegistry.ResultListener listener, RequirementsManager.HeartbeatCallback callback) {
        this.manager = manager;
        this.token = token;
        this.listener = listener;
        this.callback = callback;
        // Without a network this answers at once, before the caller registers this listener.
        RequirementsManager.getInstance().checkHeartbeat(this);
    }

    @Override
    public final void onResult(boolean checkResult) {
        finish();
    }

    @Override
    public final void onRequirementsChanged(ArrayList<PermissionRequirements.Requirement> requirements) {
        finish();
    }

    /**
     * The result is the internet status (type 7), or 2 when the location permission is forced off.
     */
    private void finish() {
        // A request made for a manager that is no longer the current instance stops here and
        // reports nothing.
        if (OperationManager.instance != manager)
            return;
        RequirementsManager requirements = RequirementsManager.getInstance();
        // The listener is removed on every call before the done check, so a late second event
        // still unregisters it, and done limits onTokenResult to one call.
        requirements.removeListener(this);
        if (done)
            return;
        done = true;
        // 3 stays when no requirement of type 7 exists. Example: requirements [type 7 status 1,
        // type 4 status 2] set 1, then 2, and the break ends the scan, so a forced-off location
        // outranks any internet entry.
        int status = 3;
        for (PermissionRequirements.Requirement r : requirements.getRequirements()) {
            if (r.type == 4 && r.status == 2) {
                status = 2;
                break;
            }
            if (r.type == 7)
                status = r.status;
        }
        OperationManager.onTokenResult(listener, token, callback, status);
    }
}
