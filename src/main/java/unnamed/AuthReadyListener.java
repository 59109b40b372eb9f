/*
 * Acts as a one-shot auth readiness listener: on the first auth change it unregisters itself, sets
 * the shared flag and runs the readiness callback.
 */
package unnamed;

final class AuthReadyListener implements DeviceSession.AuthChangeListener {
	final ServiceSession session;
	final boolean[] ready;
	final Callback callback;
	
	AuthReadyListener(ServiceSession session, boolean[] ready, Callback callback) {
		this.session = session;
		this.ready = ready;
		this.callback = callback;
	}
	
	@Override
	public void onChanged() {
		session.authSession.removeAuthChangeListener(this);
		ready[0] = true;
		callback.onComplete();
	}
}
