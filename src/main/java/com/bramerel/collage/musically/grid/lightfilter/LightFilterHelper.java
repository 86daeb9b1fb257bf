/*
 * Loads a fixed list of filter presets from raw resources and applies one to a bitmap in place. A
 * filter makes two passes over the pixels: renderPlasma adds seeded fractal colour noise, then
 * applyAdjustment applies tone curves and photo adjustments inside a window shifted by the
 * filter's offset. applyCurve and solveSpline turn control points into a 256-entry lookup table
 * through a natural cubic spline, while valueNoise, lattice and blurredLuma support the two
 * passes. Both passes copy each pixel's alpha through unchanged.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LightFilterHelper {

    /**
     * Built once in the constructor; applyFilterAt indexes it in buildFilters order.
     */
    ArrayList<LightFilter> filters;

    public LightFilterHelper(Context context) {
        filters = buildFilters(context);
    }

    /**
     * Loads 49 presets. Insertion order defines each filter's index, so adding or reordering
     * entries changes which filter applyFilterAt picks for a given number.
     */
    public static ArrayList<LightFilter> buildFilters(Context context) {
        ArrayList<LightFilter> list = new ArrayList<>();
        list.add(LightFilter.load(context, R.raw.autumn));
        list.add(LightFilter.load(context, R.raw.basic));
        list.add(LightFilter.load(context, R.raw.cp0));
        list.add(LightFilter.load(context, R.raw.basicgreen));
        list.add(LightFilter.load(context, R.raw.basicwarm));

        list.add(LightFilter.load(context, R.raw.bluehdr));
        list.add(LightFilter.load(context, R.raw.cporiginal));
        list.add(LightFilter.load(context, R.raw.pink));
        list.add(LightFilter.load(context, R.raw.retrox));
        list.add(LightFilter.load(context, R.raw.cfr));

        list.add(LightFilter.load(context, R.raw.darkhdr));
        list.add(LightFilter.load(context, R.raw.deneysel));
        list.add(LightFilter.load(context, R.raw.depblue));
        list.add(LightFilter.load(context, R.raw.dx));
        list.add(LightFilter.load(context, R.raw.bluehdr2));

        list.add(LightFilter.load(context, R.raw.cmylmz));
        list.add(LightFilter.load(context, R.raw.pink2));
        list.add(LightFilter.load(context, R.raw.elegant));
        list.add(LightFilter.load(context, R.raw.hdrsimple));
        list.add(LightFilter.load(context, R.raw.retro1));

        list.add(LightFilter.load(context, R.raw.greenx));
        list.add(LightFilter.load(context, R.raw.weirdo));
        list.add(LightFilter.load(context, R.raw.retrosepia));
        list.add(LightFilter.load(context, R.raw.gangam));
        list.add(LightFilter.load(context, R.raw.hhdrx));

        list.add(LightFilter.load(context, R.raw.interest));
        list.add(LightFilter.load(context, R.raw.nostalgic));
        list.add(LightFilter.load(context, R.raw.retro4));
        list.add(LightFilter.load(context, R.raw.vignette));
        list.add(LightFilter.load(context, R.raw.old1));

        list.add(LightFilter.load(context, R.raw.old2));
        list.add(LightFilter.load(context, R.raw.old3));
        list.add(LightFilter.load(context, R.raw.old4));
        list.add(LightFilter.load(context, R.raw.old5));
        list.add(LightFilter.load(context, R.raw.bw));

        list.add(LightFilter.load(context, R.raw.bw2));
        list.add(LightFilter.load(context, R.raw.bw3));
        list.add(LightFilter.load(context, R.raw.bw4));
        list.add(LightFilter.load(context, R.raw.bw5));
        list.add(LightFilter.load(context, R.raw.bw6));

        list.add(LightFilter.load(context, R.raw.bw8));
        list.add(LightFilter.load(context, R.raw.bw9));
        list.add(LightFilter.load(context, R.raw.bw10));
        list.add(LightFilter.load(context, R.raw.us1));
        list.add(LightFilter.load(context, R.raw.us2));

        list.add(LightFilter.load(context, R.raw.painty));
        list.add(LightFilter.load(context, R.raw.paint));
        list.add(LightFilter.load(context, R.raw.cartt));
        list.add(LightFilter.load(context, R.raw.acaip));
        return list;
    }

    /**
     * The noise pass runs before the adjustment pass, so curves and tone adjustments also act on
     * the added noise. The bitmap is rewritten with setPixels, so it must be mutable.
     */
    public static void applyFilter(Bitmap image, LightFilter lightFilter) {

        int seedX = lightFilter.seedX;
        int seedY = lightFilter.seedY;
        float scaleX = lightFilter.scaleX;
        float scaleY = lightFilter.scaleY;
        int octaves = lightFilter.octaves;
        float roughness = lightFilter.roughness;
        float amplitude = lightFilter.amplitude;
        int seed = lightFilter.seed;

        renderPlasma(image, seedX, seedY, scaleX, scaleY, octaves, roughness, amplitude, seed);

        int[] redcurve = lightFilter.redCurve;
        int[] greencurve = lightFilter.greenCurve;
        int[] bluecurve = lightFilter.blueCurve;
        int[] mastercurve = lightFilter.masterCurve;
        int shadows = lightFilter.shadows;
        int highlights = lightFilter.highlights;
        int saturation = lightFilter.saturation;
        float contrast = lightFilter.contrast;
        float brightness = lightFilter.brightness;
        float exposure = lightFilter.exposure;
        float gamma = lightFilter.gamma;
        float temperature = lightFilter.temperature;
        int tint = lightFilter.tint;
        float vignette = lightFilter.vignette;
        float clarity = lightFilter.clarity;
        float grain = lightFilter.grain;
        // The window is the image size shifted by the offset and later clipped. offsetX 20 on a
        // 100-pixel-wide image gives 20..120, clipped to columns 20..99, so the first 20 columns
        // are left unadjusted.
        int startX = lightFilter.offsetX;
        int startY = lightFilter.offsetY;
        int endX = image.getWidth() + lightFilter.offsetX;
        int endY = image.getHeight() + lightFilter.offsetY;
        float rotation = lightFilter.rotation();
        applyAdjustment(image, redcurve, greencurve, bluecurve, mastercurve, shadows, highlights, saturation,
                contrast, brightness, exposure, gamma, temperature, tint, vignette, clarity, grain,
                startX, startY, endX, endY, rotation);
    }

    /**
     * Fills a 256-entry table from control points sorted by increasing x. Between points it
     * evaluates the spline; before the first point and after the last it holds their y. Every
     * entry is rounded and clamped to 0..255, and entries past 255 are skipped. A single point
     * leaves the table untouched. Points (0, 0) and (255, 255) give a straight line, so curve[x] =
     * x.
     */
    public static void applyCurve(ControlPoint[] points, int[] curve) {
        // interpolate the curve with the spline
        // spline these points then we have our Curve:
        double[] spline = solveSpline(points);
        // interpolate the lookup curve
        for (int i = 0; i < points.length - 1; i++) {
            ControlPoint p0 = points[i];
            ControlPoint p1 = points[i + 1];
            if (i == 0 && p0.x > 0) {
                for (int x = 0; x < p0.x; x++) {
                    if (x < 256) {
                        curve[x] = Math.round(p0.y);
                        if (curve[x] < 0) curve[x] = 0;
                        if (curve[x] > 255) curve[x] = 255;
                    }
                }
            }
            // Each segment stops before p1.x, so a point's own entry is written by the next
            // segment or, for the last point, by the tail fill below.
            for (int x = p0.x; x < p1.x; x++) {
                double t = (double) (x - p0.x) / (p1.x - p0.x);
                double a = 1.0 - t;
                double b = t;
                double h = p1.x - p0.x;
                // A linear blend of the two y values plus a correction from the second derivatives
                // at both ends. At t = 0 or t = 1 the correction is zero, so the curve passes
                // through every point.
                double y = a * p0.y + b * p1.y + (h * h / 6) * ((a * a * a - a) * spline[i] + (b * b * b - b) * spline[i + 1]);
                if (x < 256) {
                    curve[x] = (int) Math.round(y);
                    if (curve[x] < 0) curve[x] = 0;
                    if (curve[x] > 255) curve[x] = 255;
                }
            }
            if (i == points.length - 2 && p1.x <= 255) {
                for (int x = p1.x; x < 256; x++) {
                    if (x < 256) {
                        curve[x] = Math.round(p1.y);
                        if (curve[x] < 0) curve[x] = 0;
                        if (curve[x] > 255) curve[x] = 255;
                    }
                }
            }
        }
    }

    /**
     * Solves the tridiagonal system for the spline's second derivatives with natural ends: the
     * first and last rows hold only 1 on the diagonal with a right side of 0, so both end values
     * come out 0. Each interior row ties a point to its neighbours through the x gaps and the
     * change in slope. Points need distinct, increasing x values, or the slope terms divide by
     * zero.
     */
    public static double[] solveSpline(ControlPoint... points) {
        // count and set up
        int n = points.length;
        double[][] matrix = new double[n][3];
        double[] result = new double[n];
        // fill in boundary values
        matrix[0][1] = 1;
        // fill in generic values
        for (int i = 1; i < n - 1; i++) {
            matrix[i][0] = (points[i].x - points[i - 1].x) / 6.0;
            matrix[i][1] = (points[i + 1].x - points[i - 1].x) / 3.0;
            matrix[i][2] = (points[i + 1].x - points[i].x) / 6.0;
            result[i] = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x)
                    - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
        }
        // fill in boundary values
        matrix[n - 1][1] = 1;
        // Forward pass
        for (int i = 1; i < n; i++) {
            // Forward elimination clears the sub-diagonal row by row. The backward pass then
            // clears the super-diagonal, leaving a diagonal solved by one division per row.
            double k = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] -= k * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= k * result[i - 1];
        }
        // backward pass
        for (int i = n - 2; i >= 0; i--) {
            double k = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] -= k * matrix[i + 1][0];
            matrix[i][2] = 0;
            result[i] -= k * result[i + 1];
        }
        // Substitution pass
        double[] secondDerivatives = new double[n];
        // With two points the right side is all zero, so both second derivatives are 0 and the
        // spline is a straight line.
        for (int i = 0; i < n; i++) secondDerivatives[i] = result[i] / matrix[i][1];
        // return
        return secondDerivatives;
    }

    /**
     * Adds colored fractal value noise: octaves layers, each twice the frequency of the last and
     * roughness times its weight, sampled from (x + seedX) / scaleX, (y + seedY) / scaleY; each
     * channel moves by up to amplitude * 255.
     */
    static void renderPlasma(Bitmap image, int seedX, int seedY, float scaleX, float scaleY, int octaves, float roughness, float amplitude, int seed) {
        // Zero amplitude or no octaves skips the work; with no octaves the division below would
        // use a zero total weight.
        if (amplitude == 0 || octaves <= 0) return;
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rgb = new int[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                rgb[0] = (c >> 16) & 0xFF;
                rgb[1] = (c >> 8) & 0xFF;
                rgb[2] = c & 0xFF;
                for (int ch = 0; ch < 3; ch++) {
                    // Each channel and octave hashes a different seed (seed * 3 + channel + octave
                    // * 101), so red, green and blue get separate noise fields.
                    float sum = 0, weight = 1, total = 0, fx = (x + seedX) / scaleX, fy = (y + seedY) / scaleY;
                    for (int o = 0; o < octaves; o++) {
                        sum += weight * valueNoise(fx, fy, seed * 3 + ch + o * 101);
                        total += weight;
                        weight *= roughness;
                        fx *= 2;
                        fy *= 2;
                    }
                    // sum / total lies in 0..1, so the offset spans -amplitude * 255 to amplitude
                    // * 255; amplitude 0.1 moves a channel by up to 25.5 levels.
                    rgb[ch] = clamp(rgb[ch] + (sum / total * 2 - 1) * amplitude * 255);
                }
                pixels[y * w + x] = (c & 0xFF000000) | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
            }
        }
        image.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // smoothly interpolated lattice noise in 0..1
    static float valueNoise(float x, float y, int seed) {
        // Blends the four surrounding lattice values bilinearly, with each fraction eased by 3t^2
        // - 2t^3. For example, t = 0.25 becomes 0.0625 * 2.5 = 0.15625. The easing makes the slope
        // zero at lattice points.
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float tx = x - x0, ty = y - y0;
        tx = tx * tx * (3 - 2 * tx);
        ty = ty * ty * (3 - 2 * ty);
        float top = lattice(x0, y0, seed) + tx * (lattice(x0 + 1, y0, seed) - lattice(x0, y0, seed));
        float bottom = lattice(x0, y0 + 1, seed) + tx * (lattice(x0 + 1, y0 + 1, seed) - lattice(x0, y0 + 1, seed));
        return top + ty * (bottom - top);
    }

    /**
     * Maps a lattice point and seed to a value in [0, 1). Int overflow wraps, as Java defines, and
     * the low 24 bits of the mixed hash are divided by 2^24. The same inputs always give the same
     * value, so a filter's noise is repeatable.
     */
    static float lattice(int x, int y, int seed) {
        int h = x * 374761393 + y * 668265263 + seed * 982451653;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFFFF) / 16777216f;
    }

    /**
     * Every channel value passes through this before it is packed into a pixel or used as a table
     * index.
     */
    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /**
     * Adjusts the pixels in startX..endX, startY..endY (end exclusive, clipped to the image), in
     * this order: the channel curves, then the master curve; exposure (stops); brightness (a
     * fraction of 255 added); contrast (-1..1, around mid grey); temperature (levels added to red,
     * taken from blue); tint (levels added to green); shadows and highlights (-100..100, lifting
     * dark or bright tones); saturation (percent); clarity (local contrast against a blurred
     * copy); gamma; vignette (corners scaled by 1 - vignette, the ellipse turned by rotation
     * radians); grain (random noise of grain * 255 levels).
     */
    static void applyAdjustment(Bitmap image, int[] redcurve, int[] greencurve, int[] bluecurve,
                                int[] mastercurve, int shadows, int highlights, int saturation, float contrast, float brightness, float exposure, float gamma,
                                float temperature, int tint, float vignette, float clarity, float grain, int startX, int startY, int endX, int endY, float rotation) {
        // A window from (-10, 0) to (90, 100) on a 100x100 image becomes columns 0..89, so w = 90.
        // A window wholly outside the image returns without change.
        int x0 = Math.max(0, startX), y0 = Math.max(0, startY);
        int w = Math.min(image.getWidth(), endX) - x0, h = Math.min(image.getHeight(), endY) - y0;
        if (w <= 0 || h <= 0) return;
        int[] pixels = new int[w * h];
        // Only the window is read, with stride w, so array index i is image pixel (x0 + i % w, y0
        // + i / w).
        image.getPixels(pixels, 0, w, x0, y0, w, h);
        // The box radius is the larger side divided by 40, at least 1, so an 800x600 window is
        // averaged over 41 pixels per axis.
        float[] blurred = clarity == 0 ? null : blurredLuma(pixels, w, h, Math.max(1, Math.max(w, h) / 40));
        int[] gammaCurve = new int[256];
        // Gamma 2 maps 64 to 255 * (64 / 255)^0.5, about 128, lifting mid tones; gamma 1 leaves
        // values unchanged.
        for (int i = 0; i < 256; i++) gammaCurve[i] = clamp((float) (255 * Math.pow(i / 255.0, 1 / gamma)));
        float gain = (float) Math.pow(2, exposure);
        // Contrast 0.5 gives 1.5 / 0.5 = 3, stretching levels away from 127.5; contrast -0.5 gives
        // 1 / 3, pulling them toward it.
        float contrastFactor = (1 + contrast) / (1 - contrast);
        float cos = (float) Math.cos(rotation), sin = (float) Math.sin(rotation);
        float cx = (w - 1) / 2f, cy = (h - 1) / 2f;
        // Seeded from the window size, so grain repeats exactly for windows of the same size.
        java.util.Random random = new java.util.Random(w * 31L + h);
        float[] rgb = new float[3];
        int[] out = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The channel curve's output indexes the master curve, so all four tables need 256
            // entries with values in 0..255.
            rgb[0] = mastercurve[redcurve[(c >> 16) & 0xFF]];
            rgb[1] = mastercurve[greencurve[(c >> 8) & 0xFF]];
            rgb[2] = mastercurve[bluecurve[c & 0xFF]];
            float luma = 0;
            for (int ch = 0; ch < 3; ch++) {
                float v = (rgb[ch] * gain + brightness * 255 - 127.5f) * contrastFactor + 127.5f;
                rgb[ch] = v + (ch == 0 ? temperature : ch == 2 ? -temperature : tint);
                // Luma is taken after exposure, contrast, temperature and tint, and it drives the
                // lift, clarity and saturation steps below.
                luma += rgb[ch] * (ch == 0 ? 0.299f : ch == 1 ? 0.587f : 0.114f);
            }
            float t = Math.max(0, Math.min(1, luma / 255));
            // Shadows are weighted by (1 - t)^2 and highlights by t^2: shadows 100 on black (t =
            // 0) add 60 levels, but nothing on white.
            float lift = 0.6f * (shadows * (1 - t) * (1 - t) + highlights * t * t);
            // The weight 4t(1 - t) is 1 at mid grey and 0 at black and white, so clarity leaves
            // the extremes alone.
            float detail = blurred == null ? 0 : clarity * (luma - blurred[i]) * 4 * t * (1 - t);
            int px = i % w, py = i / w;
            // dx and dy run from -1 to 1 across the window; Math.max(cx, 1) avoids dividing by
            // zero when the window is one pixel wide or tall.
            float dx = (px - cx) / Math.max(cx, 1), dy = (py - cy) / Math.max(cy, 1);
            float u = dx * cos + dy * sin, v = dy * cos - dx * sin;
            // The centre gets shade 1, an edge midpoint 1 - vignette / 2, and a corner 1 -
            // vignette.
            float shade = 1 - vignette * Math.min(1, (u * u + v * v) / 2);
            // One noise value per pixel is added to all three channels, so grain shifts brightness
            // without tinting.
            float noise = grain == 0 ? 0 : (random.nextFloat() * 2 - 1) * grain * 255;
            for (int ch = 0; ch < 3; ch++) {
                // Saturation scales each channel's distance from luma: -100 gives grey and 100
                // doubles the distance. Lift and detail are added before gamma; vignette and grain
                // act on the gamma output.
                float v2 = luma + (rgb[ch] - luma) * (1 + saturation / 100f) + lift + detail;
                out[ch] = clamp(gammaCurve[clamp(v2)] * shade + noise);
            }
            pixels[i] = (c & 0xFF000000) | (out[0] << 16) | (out[1] << 8) | out[2];
        }
        image.setPixels(pixels, 0, w, x0, y0, w, h);
    }

    // luma of each pixel averaged over a (2 * radius + 1) square, one pass per axis
    static float[] blurredLuma(int[] pixels, int w, int h, int radius) {
        // Rows are averaged first and columns second, which equals the square average but reads
        // about 2 * (2 * radius + 1) values per pixel instead of that count squared.
        float[] luma = new float[pixels.length], rows = new float[pixels.length], out = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luma[i] = 0.299f * ((c >> 16) & 0xFF) + 0.587f * ((c >> 8) & 0xFF) + 0.114f * (c & 0xFF);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float sum = 0;
                // Windows are clipped at the edges and divided by the number of samples actually
                // summed, so edges are not darkened; radius 2 at x = 0 averages columns 0..2.
                int lo = Math.max(0, x - radius), hi = Math.min(w - 1, x + radius);
                for (int k = lo; k <= hi; k++) sum += luma[y * w + k];
                rows[y * w + x] = sum / (hi - lo + 1);
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float sum = 0;
                int lo = Math.max(0, y - radius), hi = Math.min(h - 1, y + radius);
                for (int k = lo; k <= hi; k++) sum += rows[k * w + x];
                out[y * w + x] = sum / (hi - lo + 1);
            }
        }
        return out;
    }

    /**
     * which indexes the list from buildFilters; ArrayList.get throws IndexOutOfBoundsException
     * outside 0..48.
     */
    public void applyFilterAt(Bitmap image, int which) {
        applyFilter(image, filters.get(which));
    }
}
