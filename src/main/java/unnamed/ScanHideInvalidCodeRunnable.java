/*
 * Runnable that hides the scan fragment's invalid-code notice, so the hiding can be posted to run
 * later or on the UI thread.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanHideInvalidCodeRunnable implements Runnable {
    private final ScanFragment scanFragment;

    public ScanHideInvalidCodeRunnable(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void run() {
        this.scanFragment.codeNotValid.setVisibility(View.GONE);
    }
}
