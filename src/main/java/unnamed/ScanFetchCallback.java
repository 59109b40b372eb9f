/*
 * Turns the numeric result of fetching an access with a scanned code into a success or failure
 * message on the scan screen. Each branch passes showResult a success flag, a localized text and
 * an empty detail, then returns.
 */
package unnamed;

import fr.dralerix.welcomr.fragments.ScanFragment;
import fr.dralerix.welcomr.R;

public final class ScanFetchCallback implements ServiceRegistry.ResultListener {
    private final ScanFragment scanFragment;

    public ScanFetchCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onResult(int statusCode) {
        // Results that arrive while the fragment is not resumed are dropped.
        if (scanFragment.isResumed()) {
            // Only 0 is success. Codes 1 to 4 and 6 each have their own failure text; 5 and
            // unknown codes get the generic failure.
            switch (statusCode) {
                case 1:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_unchanged), "");
                    return;
                case 2:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_offline), "");
                    return;
                case 3:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_wrong_code), "");
                    return;
                case 4:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_removed), "");
                    return;
                case 6:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_blocked), "");
                    return;
                // Reached by 5 and by any code outside 0 to 6, negative ones included.
                default:
                    scanFragment.showResult(false, scanFragment.getString(R.string.access_fetch_failed), "");
                    return;
                // Success also passes an empty detail, so nothing is shown beside the text.
                case 0:
                    scanFragment.showResult(true, scanFragment.getString(R.string.access_fetch_success), "");
                    return;
            }
        }
    }
}
