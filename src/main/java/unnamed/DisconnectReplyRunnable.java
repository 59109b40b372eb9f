/*
 * Adapts a Callback into a Runnable so it can be posted. wrap is the only way to build one, and
 * each run calls onComplete once.
 */
package unnamed;

/**
 * Runs the stored 1030 handler on the dispatcher it was posted to.
 */
final class DisconnectReplyRunnable implements Runnable {
	private final Callback callback;
	
	private DisconnectReplyRunnable(Callback callback) {
		this.callback = callback;
	}
	
	static Runnable wrap(Callback onReady) {
		return new DisconnectReplyRunnable(onReady);
	}
	
	@Override
	public void run() {
		callback.onComplete();
	}
}
