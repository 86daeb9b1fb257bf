/*
 * Checks PhotoAdjustment's slider scales, its differsFrom comparison, its copy constructor and its
 * Parcel round trip. The first test drives every slider from 0 to 100 and reads each value back,
 * then inspects the stored values at the ends of the ranges. The second shows which fields
 * differsFrom compares and how the optional EffectSettings takes part. The third shows that copies
 * and parcelled instances keep the item id and filter while owning their own effect.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.bramerel.collage.musically.grid.gradient.EffectSettings;
import com.bramerel.collage.musically.grid.gradient.EffectSettings.EffectMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoAdjustmentTest {

    @Test
    public void slidersRoundTripThroughTheirStoredScales() {
        PhotoAdjustment a = new PhotoAdjustment();
        // A fresh instance has saturation 1; setting the slider to 100 stores 2.
        assertEquals(1f, a.getSaturation(), 0);
        for (int v = 0; v <= 100; v++) {
            a.setBrightness(v);
            a.setContrast(v);
            a.setHue(v);
            a.setTint(v);
            a.setTemperature(v);
            a.setVignette(v);
            a.setOpacity(v);
            a.setBlur(v);
            int[] got = {a.getBrightness(), a.getContrast(), a.getHue(), a.getTint(), a.getTemperature(), a.getVignetteValue(), a.getOpacity()};
            for (int g : got) assertEquals(v, g);
            // Blur reads back rounded down to a multiple of 4, for example 7 gives 4 and 100 gives
            // 100.
            assertEquals(v / 4 * 4, a.getBlur());
        }
        // stored ends of the scales the renderer reads
        a.setTemperature(0);
        // Temperature is stored from -150 to 250, a span of 400 across the 100 slider steps.
        assertEquals(-150, a.temperature);
        a.setTemperature(100);
        assertEquals(250, a.temperature);
        a.setTint(100);
        assertEquals(-100, a.getNegatedTint());
        a.setVignette(0);
        assertEquals(-50, a.getVignette());
        // 400 lies outside the slider range; it stores a blur of 25.
        a.setBlur(400);
        assertEquals(25, a.blur);
        a.setSaturation(100);
        assertEquals(2f, a.getSaturation(), 0);
    }

    @Test
    public void differsOnEverySettingAndTheEffectButNotTheFilter() {
        PhotoAdjustment a = new PhotoAdjustment(), b = new PhotoAdjustment();
        // The filter differs but differsFrom ignores it.
        b.filter = 5;
        assertFalse(a.differsFrom(b));
        b.setTint(70);
        assertTrue(a.differsFrom(b));
        // reset returns every slider to its default, so the two instances match again.
        b.reset();
        assertFalse(a.differsFrom(b));

        a.effect = new EffectSettings(EffectMode.RADIAL, 100, 80);
        // An effect on only one side counts as a difference in either direction.
        assertTrue(a.differsFrom(b));
        assertTrue(b.differsFrom(a));
        b.effect = new EffectSettings(EffectMode.RADIAL, 100, 80);
        assertFalse(a.differsFrom(b));
        // Effects of equal mode and size still differ once their matrices differ.
        b.effect.matrix.postTranslate(10, 0);
        assertTrue(a.differsFrom(b));
        b.effect = new EffectSettings(EffectMode.LINEAR, 100, 80);
        assertTrue(a.differsFrom(b));
        // reset turns the effect off; shapes no longer count
        a.reset();
        b.reset();
        assertFalse(a.differsFrom(b));
    }

    @Test
    public void copiesAndParcelsKeepSettingsIdAndOwnEffect() {
        PhotoAdjustment a = new PhotoAdjustment();
        a.setBrightness(80);
        a.setHue(10);
        a.setOpacity(30);
        a.filter = 7;
        a.effect = new EffectSettings(EffectMode.LINEAR, 100, 80);
        PhotoAdjustment copy = new PhotoAdjustment(a);
        assertEquals(a.getItemId(), copy.getItemId());
        assertEquals(7, copy.filter);
        // The copy gets its own EffectSettings, so scaling the copy's matrix leaves a unchanged
        // and the two then differ.
        assertNotSame(a.effect, copy.effect);
        copy.effect.matrix.postScale(2, 2);
        assertTrue(a.differsFrom(copy));

        Parcel parcel = Parcel.obtain();
        a.writeToParcel(parcel, 0);
        // The read position must be rewound to 0 before the parcel is read back.
        parcel.setDataPosition(0);
        PhotoAdjustment back = PhotoAdjustment.CREATOR.createFromParcel(parcel);
        assertFalse(a.differsFrom(back));
        assertEquals(a.getItemId(), back.getItemId());
        assertEquals(7, back.filter);
        assertEquals(30, back.getOpacity());
        assertEquals(EffectMode.LINEAR, back.effect.mode);
    }
}
