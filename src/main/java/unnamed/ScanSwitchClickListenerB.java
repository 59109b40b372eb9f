package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

/**
 * Click listener that also starts the fragment's scanner.
 */
public final class ScanSwitchClickListenerB implements View.OnClickListener {
    private final ScanFragment scanFragment;

    public ScanSwitchClickListenerB(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        scanFragment.startScanner();
    }
}
