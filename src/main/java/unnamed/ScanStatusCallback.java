package unnamed;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanStatusCallback implements ServiceRegistry.ErrorListener {
    private final ScanFragment scanFragment;

    public ScanStatusCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onError(int statusCode) {
        ScanFragment scanFragment = this.scanFragment;
        // Results that arrive while the fragment is not resumed are dropped.
        if (scanFragment.isResumed()) {
            // Only 0 is success. Codes 1 to 4 and 6 each have their own failure text; 5 and
            // unknown codes get the generic failure.
            switch (statusCode) {
                case 1:
                    scanFragment.showResult(false, scanFragment.getString(2131623980), "");
                    return;
                case 2:
                    scanFragment.showResult(false, scanFragment.getString(2131623978), "");
                    return;
                case 3:
                    scanFragment.showResult(false, scanFragment.getString(2131623976), "");
                    return;
                case 4:
                    scanFragment.showResult(false, scanFragment.getString(2131623974), "");
                    return;
                case 6:
                    scanFragment.showResult(false, scanFragment.getString(2131623977), "");
                    return;
                default:
                    scanFragment.showResult(false, scanFragment.getString(2131623975), "");
                    return;
                case 0:
                    scanFragment.showResult(true, scanFragment.getString(2131623979), "");
                    return;
            }
        }
    }
}
