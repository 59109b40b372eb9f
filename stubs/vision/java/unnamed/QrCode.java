// Stand-in for Google Play services vision Barcode: a decoded code and where it was seen.
package unnamed;

import android.graphics.Rect;

/**
 * Carries only the text and box; the real Barcode also has its format, display value and corner
 * points.
 */
public final class QrCode {

    public final String value;
    private final Rect boundingBox;

    QrCode(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return this.boundingBox;
    }
}
