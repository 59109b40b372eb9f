/*
 * Turns the result of registering from the scan screen into a success or failure message, each
 * with an empty detail.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.ScanFragment;
import fr.dralerix.welcomr.R;

public final class ScanRegisterCallback implements DeviceSession.AuthErrorCallback {
    private final ScanFragment scanFragment;

    public ScanRegisterCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onResult(int result) {
        // Ignored unless the fragment is resumed.
        if (scanFragment.isResumed()) {
            // Only 0 is success. Results 1 and 2 have their own failure texts; any other value
            // gets the generic failure.
            switch (result) {
                case 1:
                    scanFragment.showResult(false, scanFragment.getString(R.string.register_wrong_code), "");
                    return;
                case 2:
                    scanFragment.showResult(false, scanFragment.getString(R.string.register_refused), "");
                    return;
                // Values other than 0, 1 and 2, negative ones included, get this text.
                default:
                    scanFragment.showResult(false, scanFragment.getString(R.string.register_failed), "");
                    return;
                case 0:
                    // Success carries no detail, unlike opening a session, which adds the user
                    // name.
                    scanFragment.showResult(true, scanFragment.getString(R.string.register_success), "");
                    return;
            }
        }
    }
}
