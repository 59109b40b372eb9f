/*
 * Receives the rotated token from registerAccount. A null token reports 2 to the caller. A token
 * is stored in the shared auth state and followed by a name fetch whose outcome UserInfoCallback
 * reports.
 */
package unnamed;

final class SessionTokenHandler implements ValueListener {

    private final AuthManager authManager;
    private final DeviceSession.AuthErrorCallback callback;

    SessionTokenHandler(AuthManager authManager, DeviceSession.AuthErrorCallback callback) {
        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public final void onValue(Object o) {
        String token = (String) o;
        if (token == null) {
            callback.onResult(2);
        } else {
            // Stored in memory only. fetchUserName reads it back for the request body, and
            // UserInfoCallback later saves it to the file.
            authManager.authState.userToken = token;
            authManager.fetchUserName(null, new UserInfoCallback(authManager, callback));
        }
    }
}
