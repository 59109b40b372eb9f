package unnamed;

/**
 * Runs the stored 1010 handler on the dispatcher it was posted to.
 */
final class AuthResultRunnable implements Runnable {
	private final Callback callback;
	
	private AuthResultRunnable(Callback callback) {
		this.callback = callback;
	}
	
	static Runnable wrap(Callback callback) {
		return new AuthResultRunnable(callback);
	}
	
	@Override
	public void run() {
		callback.onComplete();
	}
}
