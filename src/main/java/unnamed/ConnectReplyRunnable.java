/*
 * Adapts a Callback to a Runnable for posting; wrap is the only way to build one, and run calls
 * onComplete.
 */
package unnamed;

/**
 * Runs the stored 1010 handler on the dispatcher it was posted to.
 */
final class ConnectReplyRunnable implements Runnable {
	private final Callback callback;
	
	private ConnectReplyRunnable(Callback callback) {
		this.callback = callback;
	}
	
	static Runnable wrap(Callback callback) {
		return new ConnectReplyRunnable(callback);
	}
	
	@Override
	public void run() {
		callback.onComplete();
	}
}
