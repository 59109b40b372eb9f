/*
 * Shared no-op callback, passed when pausing the activity needs no follow-up.
 */
package unnamed;

final class SilentCallback implements Callback {
	static final Callback INSTANCE = new SilentCallback();
	
	private SilentCallback() {}
	
	@Override
	public void onComplete() {}
}
