/*
 * Click handler that asks the scan fragment to retry through retryScanIfAccounts; that method
 * decides whether a retry actually happens.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanActionClickListener implements View.OnClickListener {
    private final ScanFragment scanFragment;

    public ScanActionClickListener(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        scanFragment.retryScanIfAccounts();
    }
}
