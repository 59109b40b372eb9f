package unnamed;

public interface DeviceSession
{
	/**
	 * Auth listeners are removed through removeAuthChangeListener, so add and remove them in pairs.
	 */
	void addAuthChangeListener(AuthChangeListener listener);

	void openSession(AccessToken token, AuthSuccessCallback listener);
	void registerAccount(AccessToken token, AuthErrorCallback listener);
	interface AuthSuccessCallback extends AuthPeer { void onResult(int command); }
	interface AuthErrorCallback extends AuthPeer { void onResult(int errCode); }
	interface AuthChangeListener extends AuthPeer { void onChanged(); }

	String getUserName();

	void removeAuthChangeListener(AuthChangeListener listener);

	boolean isOpen();
}
