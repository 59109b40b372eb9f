/*
 * Finishes openSession: a null name reports 2 and leaves the state untouched, while a name reports
 * 0 after updating it if needed.
 */
package unnamed;

final class UserNameUpdateCallback implements ValueListener {

    private final AuthManager authManager;
    private final DeviceSession.AuthSuccessCallback callback;

    UserNameUpdateCallback(AuthManager authManager, DeviceSession.AuthSuccessCallback callback) {
        this.authManager = authManager;
        this.callback = callback;
    }

    @Override
    public final void onValue(Object o) {
        String user = (String) o;
        if (user == null) {
            callback.onResult(2);
        } else {
            // Saving and notifying happen only when the name differs, so repeated opens with the
            // same name neither rewrite the file nor wake listeners.
            if (!user.equals(authManager.authState.userName)) {
                authManager.authState.userName = user;
                authManager.saveAuth();
                authManager.notifyListeners();
            }
            callback.onResult(0);
        }
    }
}
