// Stand-in for the blur library: scales a bitmap to the factor's size and box-blurs it in Java (three passes approximate a Gaussian).
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {
    public static Bitmap of(Context context, Bitmap source, BlurFactor factor) {
        int w = Math.max(1, factor.width), h = Math.max(1, factor.height);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap out = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != source && scaled != out) {
            scaled.recycle();
        }
        if (factor.radius <= 0) {
            return out;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, factor.radius, 1, w);
            boxBlur(temp, pixels, h, w, factor.radius, w, 1);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs every line of src into dst with a running sum over 2r+1 pixels, edges clamped. A line has
     * len pixels, step apart; lines lines start lineStep apart.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (sa / window) << 24 | (sr / window) << 16 | (sg / window) << 8 | (sb / window);
                int in = src[base + clamp(i + r + 1, len) * step];
                int outP = src[base + clamp(i - r, len) * step];
                sa += (in >>> 24) - (outP >>> 24);
                sr += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                sb += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
