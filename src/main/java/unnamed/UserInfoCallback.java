/*
 * Final step of registerAccount. It stores the fetched name, saves the state with the new token,
 * notifies listeners and reports 0. When the name is missing, it stores a placeholder and reports
 * 3 instead.
 */
package unnamed;

final class UserInfoCallback implements ValueListener {

    private final AuthManager authManager;
    private final DeviceSession.AuthErrorCallback callback;

    UserInfoCallback(AuthManager authManager, DeviceSession.AuthErrorCallback callback) {
        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public final void onValue(Object o) {
        DeviceSession.AuthErrorCallback authFailureCallback = this.callback;
        if (o == null) {
            // A failed name fetch still saves the token, so isOpen is true; the placeholder stands
            // in for the name.
            authManager.authState.userName = "???";
            authManager.saveAuth();
            authManager.notifyListeners();
            authFailureCallback.onResult(3);
        } else {
            authManager.authState.userName = (String) o;
            authManager.saveAuth();
            authManager.notifyListeners();
            authFailureCallback.onResult(0);
        }
    }

}
