// Stand-in for Google Play services vision BarcodeDetector: decodes frames and hands the codes to its processor.
package unnamed;

import android.content.Context;

import java.util.List;

public final class FrameDetector {

    public static final class Options {
        /** Barcode formats to look for; 256 is QR code. */
        public int formats;
    }

    public static final class Builder {
        public final Context context;
        public final Options options = new Options();

        public Builder(Context context) {
            this.context = context;
        }
    }

    public final Object lock = new Object();
    public FrameProcessor processor;
    public final DetectorHandle handle;

    public FrameDetector(DetectorHandle handle) {
        this.handle = handle;
    }

    void receiveFrame(int[] argb, int width, int height) {
        List<QrCode> codes = this.handle.detect(argb, width, height);
        synchronized (this.lock) {
            if (this.processor != null)
                this.processor.receiveDetections(codes);
        }
    }

    void release() {
        synchronized (this.lock) {
            if (this.processor != null) {
                this.processor.release();
                this.processor = null;
            }
        }
    }
}
