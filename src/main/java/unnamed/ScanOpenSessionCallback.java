/*
 * Turns the status of opening a session from the scan screen into a message. Only success reads
 * the connection's session to add the user name as detail; failures show a fixed text.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.ScanFragment;
import fr.dralerix.welcomr.R;

public final class ScanOpenSessionCallback implements DeviceSession.AuthSuccessCallback {
    private final ScanFragment scanFragment;

    public ScanOpenSessionCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onResult(int status) {
        // Ignored unless the fragment is resumed.
        if (scanFragment.isResumed()) {
            // Only 0 is success. Status 1 has its own failure text; every other status gets the
            // generic one.
            switch (status) {
                case 1:
                    scanFragment.showResult(false, scanFragment.getString(R.string.open_session_wrong_code), "");
                    return;
                // Any status other than 0 and 1, including negative values, lands here.
                default:
                    scanFragment.showResult(false, scanFragment.getString(R.string.open_session_failed), "");
                    return;
                case 0:
                    // Only this branch touches the connection's session, so failure statuses never
                    // depend on it.
                    String name = scanFragment.connection.getSession().getUserName();
                    // A missing session address becomes an empty string, so the success message
                    // always gets a detail.
                    if (name == null) {
                        name = "";
                    }
                    scanFragment.showResult(true, scanFragment.getString(R.string.open_session_success), name);
                    return;
            }
        }
    }
}
