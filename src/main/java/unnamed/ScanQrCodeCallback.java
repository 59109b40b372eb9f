/*
 * Called for each QR code the tracker detects while the fragment is attached and not busy. The
 * code is parsed into the fragment's scannedCode; source 3 shows the invalid-code notice, and any
 * other source is handled once on the UI thread.
 */
package unnamed;

import android.app.Activity;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanQrCodeCallback implements QrCodeTrackerFactory.QrCodeListener {
    private final ScanFragment scanFragment;

    public ScanQrCodeCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onQrCode(QrCode code) {
        ScanFragment fragment = this.scanFragment;
        if (!fragment.busy[0]) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                fragment.scannedCode = AccessToken.parse(code.value);
                String.format("QRCode %s %svalid", code.value, fragment.scannedCode.source == 3 ? "not " : "");
                if (fragment.scannedCode.source == 3) {
                    activity.runOnUiThread(() -> fragment.showInvalidCode());
                    return;
                }
                // Set before posting, so codes detected before the UI thread runs are dropped by
                // the busy check above.
                fragment.busy[0] = true;
                activity.runOnUiThread(new ScanCodeValidRunnable(fragment));
            }
        }
    }
}
