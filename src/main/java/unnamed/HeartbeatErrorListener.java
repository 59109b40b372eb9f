/*
 * Volley error listener for one heartbeat request. Any error, whatever its kind or status, marks
 * the stored requirement disabled through RequirementsManager, which also receives the stored
 * callback.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Heartbeat failed: the requirement is not met.
 */
final class HeartbeatErrorListener implements Response.ErrorListener {

    private final PermissionRequirements.Requirement requirement;
    private final RequirementsManager.HeartbeatCallback callback;

    HeartbeatErrorListener(PermissionRequirements.Requirement requirement, RequirementsManager.HeartbeatCallback callback) {
        this.requirement = requirement;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        RequirementsManager.disableResource(this.requirement, this.callback);
    }
}
