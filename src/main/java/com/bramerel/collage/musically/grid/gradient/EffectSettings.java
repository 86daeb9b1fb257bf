/*
 * Holds a focus mask shape for an image of width x height and two shaders made from it: a
 * full-strength one and one at half alpha. The constructor builds both shaders once from mode,
 * width and height, so changing those fields later does not rebuild them. To move the shape,
 * change matrix and then call update, which pushes the matrix into both shaders. The copy
 * constructor and the parcel creator both rebuild the shaders and then reapply the copied matrix
 * in that order.
 */
package com.bramerel.collage.musically.grid.gradient;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The focus effect: a mask shape in image pixels (width x height) moved by matrix. The shaders'
 * alpha is the mask: clear over the sharp part, opaque where the blurred copy shows; the
 * secondary one is half as strong and marks the shape while it is dragged.
 */
public class EffectSettings implements Parcelable {

    public enum EffectMode {NONE, LINEAR, RADIAL}

    public EffectMode mode;
    public int width, height;
    public Matrix matrix = new Matrix();
    public Shader primaryShader, secondaryShader;

    public EffectSettings(EffectMode mode, int width, int height) {
        this.mode = mode;
        this.width = width;
        this.height = height;
        primaryShader = createShader(0xFF000000);
        secondaryShader = createShader(0x80000000);
    }

    public EffectSettings(EffectSettings other) {
        this(other.mode, other.width, other.height);
        matrix.set(other.matrix);
        update();
    }

    /**
     * Linear is a vertical gradient from 0.2h to 0.8h that is clear over its 0.35–0.65 stretch:
     * for height 100 it is opaque above y 20, clear from 41 to 59 and opaque again below 80.
     * Radial is clear within half of the radius 0.45·min(w,h) and solid at the rim and beyond.
     * NONE gives a null shader.
     */
    Shader createShader(int color) {
        int[] colors = {color, 0, 0, color};
        if (mode == EffectMode.LINEAR) {
            return new LinearGradient(0, height * 0.2f, 0, height * 0.8f, colors, new float[]{0, 0.35f, 0.65f, 1}, Shader.TileMode.CLAMP);
        } else if (mode == EffectMode.RADIAL) {
            return new RadialGradient(width / 2f, height / 2f, Math.min(width, height) * 0.45f, new int[]{0, 0, color}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        }
        return null;
    }

    public void update() {
        if (primaryShader != null) primaryShader.setLocalMatrix(matrix);
        if (secondaryShader != null) secondaryShader.setLocalMatrix(matrix);
    }

    /**
     * @return this while a shape is shown, else null
     */
    public EffectSettings getGradient() {
        return mode == EffectMode.NONE ? null : this;
    }

    /**
     * The shaders are not compared because they follow from these fields.
     */
    public boolean isSameAs(EffectSettings other) {
        return mode == other.mode && width == other.width && height == other.height && matrix.equals(other.matrix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match createFromParcel. The mode is written as its ordinal, so
        // reordering EffectMode changes what stored parcels decode to.
        out.writeInt(mode.ordinal());
        out.writeInt(width);
        out.writeInt(height);
        float[] values = new float[9];
        matrix.getValues(values);
        out.writeFloatArray(values);
    }

    public static final Parcelable.Creator<EffectSettings> CREATOR = new Parcelable.Creator<EffectSettings>() {
        @Override
        public EffectSettings createFromParcel(Parcel in) {
            EffectSettings settings = new EffectSettings(EffectMode.values()[in.readInt()], in.readInt(), in.readInt());
            float[] values = new float[9];
            in.readFloatArray(values);
            settings.matrix.setValues(values);
            // Pushes the restored matrix into the shaders the constructor has just built.
            settings.update();
            return settings;
        }

        @Override
        public EffectSettings[] newArray(int size) {
            return new EffectSettings[size];
        }
    };
}
