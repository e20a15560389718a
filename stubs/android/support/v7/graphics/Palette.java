/* Stand-in for the support library's Palette (android.support.v7.graphics.Palette): the main colour of a bitmap. */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/** The palette of one bitmap; its main swatch is the bitmap's most frequent visible colour. */
public class Palette {

    /** Palette resizes large bitmaps down to about this many pixels before counting colours. */
    private static final int MAX_AREA = 112 * 112;

    /** Palette's Swatch: one colour of the bitmap. */
    public static final class Swatch {
        private final int rgb;

        Swatch(int rgb) {
            this.rgb = rgb;
        }

        /** The colour as opaque ARGB. */
        public int getRgb() {
            return rgb;
        }
    }

    private final Swatch mainSwatch;

    private Palette(Swatch mainSwatch) {
        this.mainSwatch = mainSwatch;
    }

    /** Counts the bitmap's colours (fully transparent pixels left out). */
    public static Palette generate(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        int area = bitmap.getWidth() * bitmap.getHeight();
        if (area > MAX_AREA) {
            // Nearest-neighbour scaling keeps only colours the bitmap really has.
            double scale = Math.sqrt((double) MAX_AREA / area);
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), false);
        }
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<Integer, Integer> counts = new HashMap<>();
        int best = 0;
        int bestCount = 0;
        // Counts exact colours. The library's Palette quantizes colours first, so its dominant
        // swatch can differ.
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                continue;
            }
            int rgb = pixel | 0xFF000000;
            int count = counts.merge(rgb, 1, Integer::sum);
            if (count > bestCount) {
                bestCount = count;
                best = rgb;
            }
        }
        return new Palette(bestCount > 0 ? new Swatch(best) : null);
    }

    /** The dominant swatch, or null when the bitmap has no visible pixel. */
    public Swatch getDominantSwatch() {
        return mainSwatch;
    }
}
