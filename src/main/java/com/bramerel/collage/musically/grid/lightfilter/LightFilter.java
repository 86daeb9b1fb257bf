package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * A filter preset read from a raw text file of key=value lines (java.util.Properties).
 * Each key is a field name; the curves (redCurve, greenCurve, blueCurve, masterCurve) are lists of
 * x:y control points. Keys left out keep the neutral values set here.
 */
public class LightFilter {
    public int seedX, seedY, octaves = 4, seed;
    public float scaleX = 64, scaleY = 64, roughness = 0.5f, amplitude;
    public int[] redCurve = identity(), greenCurve = identity(), blueCurve = identity(), masterCurve = identity();
    public int shadows, highlights, saturation, tint, offsetX, offsetY;
    public float contrast, brightness, exposure, gamma = 1, temperature, vignette, clarity, grain;
    // degrees
    public float angle;

    public float rotation() {
        return (float) Math.toRadians(angle);
    }

    static int[] identity() {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) curve[i] = i;
        return curve;
    }

    public static LightFilter load(Context context, int rawId) {
        Properties p = new Properties();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return parse(p);
    }

    // each key names a public field; int[] fields are curves
    static LightFilter parse(Properties p) {
        LightFilter f = new LightFilter();
        for (Field field : LightFilter.class.getFields()) {
            String value = p.getProperty(field.getName());
            if (value == null) continue;
            try {
                if (field.getType() == int.class) field.setInt(f, Integer.parseInt(value.trim()));
                else if (field.getType() == float.class) field.setFloat(f, Float.parseFloat(value.trim()));
                else field.set(f, curve(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return f;
    }

    // "x:y x:y ..." sorted by x, at least two points
    static int[] curve(String points) {
        int[] curve = new int[256];
        String[] parts = points.trim().split("\\s+");
        ControlPoint[] cps = new ControlPoint[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String[] xy = parts[i].split(":");
            cps[i] = new ControlPoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
        }
        LightFilterHelper.applyCurve(cps, curve);
        return curve;
    }
}
