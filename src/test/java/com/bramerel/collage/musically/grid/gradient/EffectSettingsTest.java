/*
 * Checks the gradient mask of EffectSettings. Its primary shader, drawn over the full frame, is
 * clear at the gradient's centre and opaque near the edge. It moves once the matrix is translated
 * and update is called, and it survives the copy constructor and a Parcel round trip. isSameAs
 * follows matrix equality.
 */
package com.bramerel.collage.musically.grid.gradient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;

import com.bramerel.collage.musically.grid.gradient.EffectSettings.EffectMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectSettingsTest {

    // alpha of the primary mask at x, y
    static int mask(EffectSettings e, int x, int y) {
        // The bitmap has the settings' own size, so x and y are frame pixels.
        Bitmap b = Bitmap.createBitmap(e.width, e.height, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setShader(e.primaryShader);
        new Canvas(b).drawRect(0, 0, e.width, e.height, p);
        return Color.alpha(b.getPixel(x, y));
    }

    @Test
    public void copyAndParcelKeepModeSizeAndMovedShape() {
        EffectSettings radial = new EffectSettings(EffectMode.RADIAL, 100, 80);
        assertEquals(0, mask(radial, 50, 40));
        assertEquals(255, mask(radial, 2, 2));
        // Translating by (-40, -30) moves the radial centre from (50, 40) to (10, 10), so those
        // two points swap alpha. update is what makes the shader pick up the matrix.
        radial.matrix.postTranslate(-40, -30);
        radial.update();
        assertEquals(0, mask(radial, 10, 10));
        assertEquals(255, mask(radial, 50, 40));

        EffectSettings copy = new EffectSettings(radial);
        assertTrue(copy.isSameAs(radial));
        assertEquals(0, mask(copy, 10, 10));
        // Resetting only the copy's matrix makes the two differ, so the copy doesn't share the
        // original's matrix.
        copy.matrix.reset();
        assertFalse(copy.isSameAs(radial));

        Parcel parcel = Parcel.obtain();
        radial.writeToParcel(parcel, 0);
        // Rewind so reading starts where writing began.
        parcel.setDataPosition(0);
        EffectSettings back = EffectSettings.CREATOR.createFromParcel(parcel);
        assertTrue(back.isSameAs(radial));
        assertEquals(0, mask(back, 10, 10));
        // getGradient returns the settings object itself for a gradient mode and null for NONE.
        assertSame(back, back.getGradient());

        EffectSettings linear = new EffectSettings(EffectMode.LINEAR, 100, 80);
        // The linear mask is clear along the middle row (y 40) and opaque near the top edge.
        assertEquals(0, mask(linear, 10, 40));
        assertEquals(255, mask(linear, 10, 2));
        assertNull(new EffectSettings(EffectMode.NONE, 100, 80).getGradient());
    }
}
