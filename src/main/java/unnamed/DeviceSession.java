package unnamed;

public interface DeviceSession
{
	/**
	 * Close listeners are removed through removeCloseListener, so add and remove them in pairs.
	 */
	void addCloseListener(AuthChangeListener peer);

	void addResponseListener(AccessToken n, AuthSuccessCallback peer);
	void addEventListener(AccessToken n, AuthErrorCallback peer);
	interface AuthSuccessCallback extends AuthPeer { void onResult(int command); }
	interface AuthErrorCallback extends AuthPeer { void onResult(int errCode); }
	interface AuthChangeListener extends AuthPeer { void onChanged(); }

	String getAddress();

	void removeCloseListener(AuthChangeListener peer);

	boolean isOpen();
}
