package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LightFilterHelper {

    ArrayList<LightFilter> filters;

    public LightFilterHelper(Context context) {
        filters = buildFilters(context);
    }

    /**
     * The list order fixes the index that applyFilterAt selects, so new entries belong at the end.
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

    public static void applyFilter(Bitmap image, LightFilter lightFilter) {

        int seedX = lightFilter.seedX;
        int seedY = lightFilter.seedY;
        float scaleX = lightFilter.scaleX;
        float scaleY = lightFilter.scaleY;
        int octaves = lightFilter.octaves;
        float roughness = lightFilter.roughness;
        float amplitude = lightFilter.amplitude;
        int seed = lightFilter.seed;

        // Plasma noise is rendered into the bitmap before the tone adjustments, which then run
        // over it.
        renderPlasma2(image, seedX, seedY, scaleX, scaleY, octaves, roughness, amplitude, seed);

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
        int startX = lightFilter.offsetX;
        int startY = lightFilter.offsetY;
        // The adjustment region is the full image shifted by the filter offset; end coordinates
        // are exclusive-style sums of size and offset.
        int endX = image.getWidth() + lightFilter.offsetX;
        int endY = image.getHeight() + lightFilter.offsetY;
        float rotation = lightFilter.rotation();
        applyAdjustment(image, redcurve, greencurve, bluecurve, mastercurve, shadows, highlights, saturation,
                contrast, brightness, exposure, gamma, temperature, tint, vignette, clarity, grain,
                startX, startY, endX, endY, rotation);
    }

    /**
     * Fills a 256-entry lookup table from control points sorted by x; values before the first
     * point and after the last stay flat at that point's y, and all outputs are clamped to 0..255.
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
            for (int x = p0.x; x < p1.x; x++) {
                // t runs from 0 at p0 to just under 1 at p1; equal x values would divide by zero,
                // so points need distinct x.
                double t = (double) (x - p0.x) / (p1.x - p0.x);
                double a = 1.0 - t;
                double b = t;
                double h = p1.x - p0.x;
                // Cubic spline form: linear blend of the endpoints plus a correction from the
                // second derivatives returned by solveSpline.
                double y = a * p0.y + b * p1.y + (h * h / 6) * ((a * a * a - a) * spline[i] + (b * b * b - b) * spline[i + 1]);
                // x values past 255 are ignored so the 256-entry table is never overrun.
                if (x < 256) {
                    curve[x] = (int) Math.round(y);
                    if (curve[x] < 0) curve[x] = 0;
                    if (curve[x] > 255) curve[x] = 255;
                }
            }
            if (i == points.length - 2 && p1.x < 255) {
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
     * Solves the tridiagonal system for second derivatives of a natural cubic spline; the 1 on the
     * first and last diagonal with zero right side fixes both end derivatives at 0.
     */
    public static double[] solveSpline(ControlPoint... points) {
        // count and set up
        int n = points.length;
        // Each row stores only the sub, main and super diagonal entries.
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
            // Forward elimination clears the sub-diagonal; the backward pass then clears the
            // super-diagonal, leaving a diagonal system solved by one division per row.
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
        double[] result2 = new double[n];
        for (int i = 0; i < n; i++) result2[i] = result[i] / matrix[i][1];
        // return
        return result2;
    }

    native static void renderPlasma2(Bitmap image, int seedX, int seedY, float scaleX, float scaleY, int octaves, float roughness, float amplitude, int seed);

    native static void applyAdjustment(Bitmap image, int[] redcurve, int[] greencurve, int[] bluecurve,
                                       int[] mastercurve, int shadows, int highlights, int saturation, float contrast, float brightness, float exposure, float gamma,
                                       float temperature, int tint, float vignette, float clarity, float grain, int startX, int startY, int endX, int endY, float rotation);

    public void applyFilterAt(Bitmap image, int which) {
        applyFilter(image, filters.get(which));
    }
}
