/*
 * Acts as a one-shot listener: the first requirements notification removes it, sets the shared
 * resource flag and runs the readiness callback, ignoring the list itself.
 */
package unnamed;

import java.util.ArrayList;

final class ResourceReadyListener implements PermissionRequirements.RequirementsListener {
	final ServiceSession session;
	final boolean[] ready;
	final Callback callback;
	
	ResourceReadyListener(ServiceSession session, boolean[] ready, Callback callback) {
		this.session = session;
		this.ready = ready;
		this.callback = callback;
	}
	
	@Override
	public void onRequirementsChanged(ArrayList<PermissionRequirements.Requirement> list) {
		session.resources.removeListener(this);
		ready[0] = true;
		callback.onComplete();
	}
}
