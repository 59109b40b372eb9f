package unnamed;

/**
 * Runs the stored 1030 handler on the dispatcher it was posted to.
 */
final class ResourceResultRunnable implements Runnable {
	private final Callback callback;
	
	private ResourceResultRunnable(Callback callback) {
		this.callback = callback;
	}
	
	static Runnable wrap(Callback onReady) {
		return new ResourceResultRunnable(onReady);
	}
	
	@Override
	public void run() {
		callback.onComplete();
	}
}
