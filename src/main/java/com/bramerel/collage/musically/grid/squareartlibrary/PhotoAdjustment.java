/*
 * Holds one photo's adjustment settings. Setters take 0–100 slider values and store scaled
 * offsets, and getters map them back. differsFrom compares two instances field by field, and
 * copyFrom copies every field, putting a new EffectSettings built from the other's effect in place
 * of sharing it. Instances travel as a Parcelable whose read order mirrors its write order. Fresh
 * instances take an id from a static counter, while copies and parceled instances keep the id they
 * are given.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.gradient.EffectSettings;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoAdjustment implements Parcelable, Serializable {
	private static final String TAG = PhotoAdjustment.class.getSimpleName();

	/**
	 * Signed offset from setTemperature: slider values below 50 are scaled by 3 and values above
	 * 50 by 5.
	 */
	int temperature;
	/**
	 * Stored as (slider - 50) * 2, so a slider range of 0..100 becomes -100..100.
	 */
	int hue;
	private int tint;
	/**
	 * Raw slider value; the reset default of 50 reads back as 1.0 from getSaturation.
	 */
	int saturation;
	/**
	 * Slider value minus 50; getVignette returns this offset and getVignetteValue returns the
	 * slider value.
	 */
	private int vignette;
	int grain;
	int highlight;
	int shadow;
	int clarity;

	// stored as the UI value divided by 100
	float opacity;
	// stored as the UI value divided by 4, capped at 25
	int blur;
	float brightness;
	float contrast;

	int filter;

	EffectSettings effect;

	/**
	 * Shared by every instance; each no-argument construction takes the next value, starting at 0.
	 */
	public static AtomicInteger idCounter = new AtomicInteger();

	private int itemId;

	/**
	 * reset() assigns these fields again, and it leaves effect untouched here because effect is
	 * still null.
	 */
	public PhotoAdjustment() {
		this.blur = 0;
		this.brightness = 0;
		this.filter = 0;
		this.contrast = 0;
		this.opacity = 0;
		this.reset();

		this.itemId = idCounter.getAndIncrement();
		this.filter = 0;
	}

	/**
	 * The copy takes the source's itemId, so the two instances report the same id.
	 */
	public PhotoAdjustment(PhotoAdjustment other) {
		this.copyFrom(other);
	}

	/**
	 * Returns true when exactly one effect is null. When both are null it returns false. When both
	 * exist it returns false only if the modes match and either gradient is null or the two
	 * gradients are the same.
	 */
	private boolean effectsDiffer(PhotoAdjustment other) {
		boolean effectsDiffer = true;
		if ((this.effect != null || other.effect == null) && (this.effect == null || other.effect != null)) {
			if (this.effect == null && other.effect == null) {
				effectsDiffer = false;
			} else if (this.effect != null && other.effect != null) {
				if (this.effect.mode == other.effect.mode
						&& (this.effect.getGradient() == null || other.effect.getGradient() == null || this.effect
								.getGradient().isSameAs(other.effect.getGradient()))) {
					effectsDiffer = false;
				}
			} else {
				effectsDiffer = false;
			}
		}
		return effectsDiffer;
	}

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(int id) {
		this.itemId = id;
	}

	// true when any setting or the effect differs
	public boolean differsFrom(PhotoAdjustment other) {
		// filter and itemId are not compared, so two adjustments that differ only in filter count
		// as equal; the float fields are compared with exact ==.
		boolean bSame = this.hue == other.hue;
		bSame = bSame && this.temperature == other.temperature;
		bSame = bSame && this.saturation == other.saturation;
		bSame = bSame && this.tint == other.tint;
		bSame = bSame && this.vignette == other.vignette;
		bSame = bSame && this.opacity == other.opacity;
		bSame = bSame && this.blur == other.blur;
		bSame = bSame && this.brightness == other.brightness;
		bSame = bSame && this.contrast == other.contrast;
		bSame = bSame && this.highlight == other.highlight;
		bSame = bSame && this.clarity == other.clarity;
		bSame = bSame && this.shadow == other.shadow;
		bSame = bSame && this.grain == other.grain;
		// The effect is checked only once every scalar field matches.
		if (bSame) {
			return this.effectsDiffer(other);
		}

		return true;
	}

	/**
	 * filter and itemId are kept; an existing effect object stays attached but has its mode set to
	 * NONE.
	 */
	public void reset() {
		this.temperature = 0;
		this.hue = 0;
		this.tint = 0;
		this.saturation = 50;
		this.vignette = 0;
		this.grain = 0;
		this.highlight = 0;
		this.shadow = 0;
		this.clarity = 0;
		this.opacity = 0;
		this.blur = 0;
		this.brightness = 0;
		this.contrast = 0;

		if (this.effect != null) {
			this.effect.mode = EffectSettings.EffectMode.NONE;
		}
	}

	public void setTint(int t) {
		// Example: a slider value of 70 is stored as (70 - 50) * 2 = 40, and getTint gives 40 / 2
		// + 50 = 70.
		this.tint = (t - 50) * 2;
	}

	public void copyFrom(PhotoAdjustment other) {
		this.temperature = other.temperature;
		this.tint = other.tint;
		this.hue = other.hue;
		this.saturation = other.saturation;
		this.vignette = other.vignette;
		this.grain = other.grain;
		this.highlight = other.highlight;
		this.shadow = other.shadow;
		this.clarity = other.clarity;
		this.opacity = other.opacity;
		this.blur = other.blur;
		this.brightness = other.brightness;
		this.contrast = other.contrast;
		this.filter = other.filter;
		this.itemId = other.itemId;
		if (other.effect != null) {
			this.effect = new EffectSettings(other.effect);
		} else {
			this.effect = null;
		}
	}

	public int getNegatedTint() {
		return -this.tint;
	}

	public void setHue(int h) {
		// Example: 20 is stored as -60, and getHue gives -60 / 2 + 50 = 20; stored values are
		// always even, so the division is exact.
		this.hue = (h - 50) * 2;
	}

	public int getHue() {
		return (this.hue / 2) + 50;
	}

	/**
	 * Example: 30 gives -20 * 3 = -60, and 80 gives 30 * 5 = 150; getTemperature divides by the
	 * same factor, chosen by the sign.
	 */
	public void setTemperature(int t) {
		int temperature = t - 50;
		if (temperature < 0) {
			this.temperature = 3 * temperature;
		} else {
			this.temperature = 5 * temperature;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getTemperature() {
		int temperature;
		if (this.temperature < 0) {
			temperature = (this.temperature / 3) + 50;
		} else {
			temperature = (this.temperature / 5) + 50;
		}
		return temperature;
	}

	public void setSaturation(int s) {
		this.saturation = s;
	}

	public int getTint() {
		return (this.tint / 2) + 50;
	}

	public void setVignette(int v) {
		this.vignette = v - 50;
	}

	public float getSaturation() {
		// Normalises around the default, so 50 becomes 1.0 and 100 becomes 2.0.
		return this.saturation / 50f;
	}

	public void setOpacity(int o) {
		this.opacity = o / 100f;
	}

	public int getVignette() {
		return this.vignette;
	}

	public void setBlur(int b) {
		// Example: 10 becomes 2.5, which truncates to 2 and reads back as 8; 120 becomes 30, which
		// is capped to 25 and reads back as 100.
		float f = b / 4f;
		this.blur = (int) (f > 25 ? 25 : f);
	}

	public int getVignetteValue() {
		return this.vignette + 50;
	}

	public void setBrightness(int b) {
		// Example: 60 is stored as 10 / 255; the range 0..100 maps to about -0.196..0.196.
		this.brightness = (b - 50) / 255f;
	}

	public int getOpacity() {
		// Rounding, not truncation, makes 37 come back as 37 even when 0.37f * 100 lands just
		// below 37.
		return Math.round(this.opacity * 100f);
	}

	public void setContrast(int c) {
		this.contrast = (c - 50) / 255f;
	}

	public int getBlur() {
		return this.blur * 4;
	}

	public int getBrightness() {
		// The cast truncates toward zero, not to the nearest integer.
		return (int) (this.brightness * 255f + 50);
	}

	public int getContrast() {
		return (int) (this.contrast * 255f + 50);
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; any mismatch shifts
	 * every later value.
	 */
	public PhotoAdjustment(Parcel in) {
		this.temperature = in.readInt();
		this.hue = in.readInt();
		this.tint = in.readInt();
		this.saturation = in.readInt();
		this.vignette = in.readInt();
		this.grain = in.readInt();
		this.highlight = in.readInt();
		this.shadow = in.readInt();
		this.clarity = in.readInt();
		this.filter = in.readInt();

		this.opacity = in.readFloat();
		this.blur = in.readInt();
		this.brightness = in.readFloat();
		this.contrast = in.readFloat();
		this.itemId = in.readInt();

		// The class loader of EffectSettings is passed so the nested parcelable can be created; a
		// null effect written out comes back as null.
		this.effect = in.readParcelable(EffectSettings.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.temperature);
		out.writeInt(this.hue);
		out.writeInt(this.tint);
		out.writeInt(this.saturation);
		out.writeInt(this.vignette);
		out.writeInt(this.grain);
		out.writeInt(this.highlight);
		out.writeInt(this.shadow);
		out.writeInt(this.clarity);
		out.writeInt(this.filter);

		out.writeFloat(this.opacity);
		out.writeInt(this.blur);
		out.writeFloat(this.brightness);
		out.writeFloat(this.contrast);
		out.writeInt(this.itemId);

		out.writeParcelable(this.effect, flags);
	}

	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<PhotoAdjustment> CREATOR = new AdjustmentCreator();

	static class AdjustmentCreator implements Parcelable.Creator<PhotoAdjustment> {
		public PhotoAdjustment createAdjustment(Parcel in) {
			return new PhotoAdjustment(in);
		}

		public PhotoAdjustment[] createArray(int size) {
			return new PhotoAdjustment[size];
		}

		@Override
		public PhotoAdjustment createFromParcel(Parcel source) {
			return this.createAdjustment(source);
		}

		@Override
		public PhotoAdjustment[] newArray(int size) {
			return this.createArray(size);
		}
	}
}
