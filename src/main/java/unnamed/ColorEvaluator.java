/*
 * Blends two packed ARGB integer colours for an animator. Each colour channel is raised to the
 * power 2.2, mixed linearly by the fraction, raised back by 1/2.2 and scaled to 0–255, while alpha
 * is mixed directly. One shared instance is exposed.
 */
package unnamed;

import android.animation.TypeEvaluator;

public final class ColorEvaluator implements TypeEvaluator {
    private static final ColorEvaluator instance = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return instance;
    }

    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        int startColor = (Integer)startValue;
        float startA = ((startColor >> 24) & 0xFF) / 255.0f;
        float startR = (float)Math.pow(((startColor >> 16) & 0xFF) / 255.0f, 2.2);
        float startG = (float)Math.pow(((startColor >>  8) & 0xFF) / 255.0f, 2.2);
        float startB = (float)Math.pow((startColor & 0xFF) / 255.0f, 2.2);

        int endColor = (Integer)endValue;
        float endA = ((endColor >> 24) & 0xFF) / 255.0f;
        float endR = (float)Math.pow(((endColor >> 16) & 0xFF) / 255.0f, 2.2);
        float endG = (float)Math.pow(((endColor >>  8) & 0xFF) / 255.0f, 2.2);
        float endB = (float)Math.pow((endColor & 0xFF) / 255.0f, 2.2);

        // Halfway from 0x00000000 to 0xFFFFFFFF: alpha 127.5 rounds to 128, and red is
        // 0.5^(1/2.2)·255 ≈ 186.1, which rounds to 186 rather than the 128 a plain linear mix
        // would give.
        float a = startA + (endA - startA) * fraction;
        float r = (float)Math.pow(startR + (endR - startR) * fraction, 0.45454545454545453) * 255.0f;
        float g = (float)Math.pow(startG + (endG - startG) * fraction, 0.45454545454545453) * 255.0f;
        float b = (float)Math.pow(startB + (endB - startB) * fraction, 0.45454545454545453) * 255.0f;

        return Math.round(a * 255.0f) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}
