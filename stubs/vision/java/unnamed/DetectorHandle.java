// Stand-in for the native barcode detector of Google Play services vision, decoding with zxing.
// -Dwelcomr.detector.operational=false makes it report a detector that is not ready.
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

public final class DetectorHandle {

    private final FrameDetector.Options options;

    public DetectorHandle(Context context, FrameDetector.Options options) {
        this.options = options;
    }

    public boolean isOperational() {
        return !"false".equals(System.getProperty("welcomr.detector.operational"));
    }

    /**
     * Finds the QR code of one ARGB frame, if QR codes are asked for.
     */
    List<QrCode> detect(int[] argb, int width, int height) {
        List<QrCode> codes = new ArrayList<>();
        // Formats 0 finds nothing here, while in the real API 0 means all formats; only QR is
        // decoded, and at most one code a frame.
        if ((this.options.formats & 256) == 0)
            return codes;
        Result result;
        try {
            result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb))));
        } catch (ReaderException e) {
            return codes;
        }
        float left = width, top = height, right = 0, bottom = 0;
        for (ResultPoint point : result.getResultPoints()) {
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        codes.add(new QrCode(result.getText(), new Rect((int) left, (int) top, (int) right, (int) bottom)));
        return codes;
    }
}
