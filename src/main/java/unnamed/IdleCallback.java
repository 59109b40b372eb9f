package unnamed;

/**
 * Shared callback that does nothing, used where no follow-up is needed.
 */
final class IdleCallback implements Callback {
	static final Callback INSTANCE = new IdleCallback();
	
	private IdleCallback() {}
	
	@Override
	public void onComplete() {}
}
