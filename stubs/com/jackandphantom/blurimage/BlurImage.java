// Stand-in for jackandphantom's BlurImage: a box blur (horizontal, then vertical) on a copy of a bitmap.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurImage {

    private Bitmap bitmap;
    private int intensity;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BlurImage intensity(int intensity) {
        this.intensity = intensity;
        return this;
    }

    // The blur is always computed when getImageBlur() is called.
    public BlurImage Async(boolean async) {
        return this;
    }

    public Bitmap getImageBlur() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int radius = Math.max(1, intensity / 10);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, temp, w, h, 1, w, radius);
        blur(temp, pixels, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // One pass of a sliding-window box blur over `lines` lines of `len` pixels;
    // `step` is the distance between neighbours, `lineStep` between lines.
    // Edges repeat the border pixel; each pixel keeps its alpha.
    private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                int at = base + i * step;
                out[at] = (in[at] & 0xFF000000) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                int gone = in[base + clamp(i - radius, len) * step];
                int come = in[base + clamp(i + radius + 1, len) * step];
                r += ((come >> 16) & 0xFF) - ((gone >> 16) & 0xFF);
                g += ((come >> 8) & 0xFF) - ((gone >> 8) & 0xFF);
                b += (come & 0xFF) - (gone & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
