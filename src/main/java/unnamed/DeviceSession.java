package unnamed;

public interface DeviceSession
{
	/**
	 * Auth listeners are removed through removeAuthChangeListener, so add and remove them in pairs.
	 */
	void addAuthChangeListener(AuthChangeListener listener);

	void openSession(AccessToken token, AuthSuccessCallback listener);
	void registerAccount(AccessToken token, AuthErrorCallback listener);
	interface AuthSuccessCallback extends RequestHandler { void onResult(int command); }
	interface AuthErrorCallback extends RequestHandler { void onResult(int errCode); }
	interface AuthChangeListener extends RequestHandler { void onChanged(); }

	String getUserName();

	void removeAuthChangeListener(AuthChangeListener listener);

	boolean isOpen();
}
