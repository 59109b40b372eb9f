/*
 * Runs once the service answers the connect request. With a live activity it arms three one-shot
 * readiness listeners that share one callback, then starts the permission check; otherwise it
 * takes the stop path.
 */
package unnamed;

import android.app.Activity;

final class ConnectedAction implements Callback {
	private final ServiceSession session;
	private final boolean[] authFlag;
	private final boolean[] resourceFlag;
	private final boolean[] storageFlag;
	private final Callback onReady;
	
	ConnectedAction(ServiceSession session, boolean[] authFlag, Callback onReady, boolean[] resourceFlag, boolean[] storageFlag) {
		this.session = session;
		this.authFlag = authFlag;
		this.onReady = onReady;
		this.resourceFlag = resourceFlag;
		this.storageFlag = storageFlag;
	}
	
	@Override
	public void onComplete() {
		// Read once, so the activity can't be collected between the check and its use.
		Activity activity = session.activityRef != null ? session.activityRef.get() : null;
		if (activity != null) {
			// Sent without a handler, so no reply is matched to it.
			session.sendRequest(1020, null);
			new StringBuilder("Interface connected for activity ").append(activity.getClass().getSimpleName()).append("@").append(Integer.toHexString(activity.hashCode()));
			// All three listeners share onReady, so the ready check runs after each one fires and
			// passes only after the last.
			session.authSession.addAuthChangeListener(new AuthReadyListener(session, authFlag, onReady));
			session.resources.addListener(new ResourceReadyListener(session, resourceFlag, onReady));
			session.devices.addStartListener(new StorageReadyListener(session, storageFlag, onReady));
			session.resources.requestPermissions(activity, new PermissionRefresh(session.resources));
		} else {
			session.runWhenReady(IdleCallback.INSTANCE);
		}
	}
}
