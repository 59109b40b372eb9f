/*
 * Volley success listener for one heartbeat. Any response string, even an empty one, marks the
 * stored requirement enabled through RequirementsManager.enableResource, along with the stored
 * callback.
 */
package unnamed;

import com.android.volley.Response;

/**
 * Heartbeat answered: the requirement is met.
 */
final class HeartbeatResponseListener implements Response.Listener<String> {

    private final PermissionRequirements.Requirement requirement;
    private final RequirementsManager.HeartbeatCallback callback;

    HeartbeatResponseListener(PermissionRequirements.Requirement requirement, RequirementsManager.HeartbeatCallback callback) {
        this.requirement = requirement;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        RequirementsManager.enableResource(this.requirement, this.callback);
    }
}
