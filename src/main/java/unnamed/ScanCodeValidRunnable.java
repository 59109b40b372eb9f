/*
 * Posted to the UI thread after a valid code is scanned: hides the invalid-code notice, then has
 * the fragment handle the stored code.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

final class ScanCodeValidRunnable implements Runnable {
    private final ScanFragment scanFragment;

    ScanCodeValidRunnable(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void run() {
        scanFragment.codeNotValid.setVisibility(View.GONE);
        scanFragment.handleScannedCode();
    }
}
