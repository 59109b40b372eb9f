package unnamed;

/**
 * Disconnects the session before handing an uncaught exception to the previous default handler.
 */
final class UncaughtExceptionWrapper implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler[] previousHandlers;
	private final ServiceSession session;
	
	UncaughtExceptionWrapper(ServiceSession session, Thread.UncaughtExceptionHandler[] previous) {
		this.session = session;
		previousHandlers = previous;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		session.disconnect();
		// The slot is cleared after the first call, so this wrapper forwards only one uncaught
		// exception.
		previousHandlers[0].uncaughtException(t, e);
		previousHandlers[0] = null;
	}
}
