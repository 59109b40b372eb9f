/*
 * Receives whether a camera exists and shows the scan fragment's no-camera content only when it
 * does not; the value must be a non-null Boolean.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanCameraStateCallback implements ValueListener {
    private final ScanFragment scanFragment;

    public ScanCameraStateCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onValue(Object value) {
        Boolean cameraExists = (Boolean) value;
        scanFragment.contentNoCamera.setVisibility(cameraExists.booleanValue() ? View.GONE : View.VISIBLE);
    }
}
