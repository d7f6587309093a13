// Stand-in for the support library's Palette: average colours of a bitmap's pixels in six saturation/lightness bands.
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Palette {

    private static final int VIBRANT = 0;
    private static final int LIGHT_VIBRANT = 1;
    private static final int DARK_VIBRANT = 2;
    private static final int MUTED = 3;
    private static final int LIGHT_MUTED = 4;
    private static final int DARK_MUTED = 5;

    // Roughly this many pixels are sampled, however large the bitmap.
    private static final int SAMPLES = 10000;

    private final long[][] sums = new long[6][3];
    private final int[] counts = new int[6];

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    private Palette() {
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public int getVibrantColor(int defaultColor) {
        return color(VIBRANT, defaultColor);
    }

    public int getLightVibrantColor(int defaultColor) {
        return color(LIGHT_VIBRANT, defaultColor);
    }

    public int getDarkVibrantColor(int defaultColor) {
        return color(DARK_VIBRANT, defaultColor);
    }

    public int getMutedColor(int defaultColor) {
        return color(MUTED, defaultColor);
    }

    public int getLightMutedColor(int defaultColor) {
        return color(LIGHT_MUTED, defaultColor);
    }

    public int getDarkMutedColor(int defaultColor) {
        return color(DARK_MUTED, defaultColor);
    }

    private int color(int band, int defaultColor) {
        int n = counts[band];
        if (n == 0) {
            return defaultColor;
        }
        // Returns the plain average of every pixel in the band, unlike the support library, which
        // picks one scored swatch for each target.
        return Color.rgb((int) (sums[band][0] / n), (int) (sums[band][1] / n), (int) (sums[band][2] / n));
    }

    private void add(int band, int r, int g, int b) {
        sums[band][0] += r;
        sums[band][1] += g;
        sums[band][2] += b;
        counts[band]++;
    }

    private void addPixel(int pixel) {
        if (Color.alpha(pixel) == 0) {
            return;
        }
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        float max = Math.max(r, Math.max(g, b)) / 255f;
        float min = Math.min(r, Math.min(g, b)) / 255f;
        float l = (max + min) / 2f;
        float s = max == min ? 0f : (max - min) / (1f - Math.abs(2f * l - 1f));
        int base = s >= 0.35f ? VIBRANT : MUTED;
        if (l >= 0.3f && l <= 0.7f) {
            add(base, r, g, b);
        }
        if (l >= 0.55f) {
            add(base + 1, r, g, b);
        }
        if (l <= 0.45f) {
            add(base + 2, r, g, b);
        }
    }

    public static class Builder {

        private final Bitmap bitmap;

        /**
         * Accepts a null or recycled bitmap, unlike the support library, which throws
         * IllegalArgumentException here; a null bitmap fails only later, in generate.
         */
        Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        // Computes the palette right away and hands it to the listener.
        public void generate(PaletteAsyncListener listener) {
            Palette palette = new Palette();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int step = Math.max(1, (int) Math.sqrt((double) w * h / SAMPLES));
            for (int y = 0; y < h; y += step) {
                for (int x = 0; x < w; x += step) {
                    palette.addPixel(bitmap.getPixel(x, y));
                }
            }
            listener.onGenerated(palette);
        }
    }
}
