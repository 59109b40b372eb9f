/*
 * Click handler that calls the scan fragment's goBack on every tap, ignoring which view was
 * clicked.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanClickListener implements View.OnClickListener {
    private final ScanFragment scanFragment;

    public ScanClickListener(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        scanFragment.goBack();
    }
}
