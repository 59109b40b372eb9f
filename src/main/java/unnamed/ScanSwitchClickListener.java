/*
 * Click handler that calls the scan fragment's startScanner on every tap, ignoring which view was
 * clicked.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanSwitchClickListener implements View.OnClickListener {
    private final ScanFragment scanFragment;

    public ScanSwitchClickListener(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        scanFragment.startScanner();
    }
}
