package unnamed;

import android.app.Activity;

import fr.dralerix.welcomr.fragments.ScanFragment;

public final class ScanQrCodeCallback implements FaceTrackerFactory.FaceListener {
    private final ScanFragment scanFragment;

    public ScanQrCodeCallback(ScanFragment fragment) {
        this.scanFragment = fragment;
    }

    @Override
    public final void onFace(QrCode face) {
        ScanFragment fragment = this.scanFragment;
        // busy[0] blocks new scans while a valid code is handled. Invalid codes leave it clear, so
        // scanning continues.
        if (!fragment.busy[0]) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                fragment.scannedCode = AccessToken.parse(face.value);
                String.format("QRCode %s %svalid", face.value, fragment.scannedCode.source == 3 ? "not " : "");
                // Source 3 marks an invalid code.
                if (fragment.scannedCode.source == 3) {
                    activity.runOnUiThread(() -> fragment.showInvalidCode());
                    return;
                }
                // Set before posting, so frames that arrive before the runnable runs are ignored.
                fragment.busy[0] = true;
                activity.runOnUiThread(new ScanCodeValidRunnable(fragment));
            }
        }
    }
}
