/*
 * Acts as a one-shot start listener: on the first storage start it unregisters itself, sets the
 * shared storage flag and runs the readiness callback.
 */
package unnamed;

final class StorageReadyListener implements ServiceRegistry.StartListener {
	final ServiceSession session;
	final boolean[] ready;
	final Callback callback;
	
	StorageReadyListener(ServiceSession session, boolean[] ready, Callback callback) {
		this.session = session;
		this.ready = ready;
		this.callback = callback;
	}
	
	@Override
	public void onStarted() {
		session.devices.removeStartListener(this);
		ready[0] = true;
		callback.onComplete();
	}
}
