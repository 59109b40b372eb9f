package unnamed;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanCompleteCallback implements Callback {
    private final ScanFragment scanFragment;

    public ScanCompleteCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onComplete() {
        // Stops the camera preview; with no preview there is nothing to stop.
        if (scanFragment.mPreview != null) {
            scanFragment.mPreview.stop();
        }
    }
}
