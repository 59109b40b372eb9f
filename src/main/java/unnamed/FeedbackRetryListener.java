/*
 * Gets the whole requirement list on each change, scans it for one matching entry, and triggers
 * the held manager's feedback send at most once per change.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Sends pending feedback once a requirement of type 7 reaches status 0.
 */
final class FeedbackRetryListener implements PermissionRequirements.RequirementsListener {
    private final OperationManager manager;
    FeedbackRetryListener(OperationManager manager) {
        this.manager = manager;
    }

    @Override public final void onRequirementsChanged(ArrayList<PermissionRequirements.Requirement> entries) {
        OperationManager self = this.manager;
        boolean isReady = false;
        // The scan stops at the first match, so several matching entries still cause one send. An
        // empty list sends nothing.
        for (PermissionRequirements.Requirement entry : entries) {
            if (entry.type == 7 && entry.status == 0) {
                isReady = true;
                break;
            }
        }
        // Each qualifying change resends every feedback file still on disk.
        if (isReady)
            self.sendFeedback();
    }
}
