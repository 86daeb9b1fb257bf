/*
 * Tests how LightFilter parses properties and builds curves, the filter list LightFilterHelper
 * loads, and what applyFilter does for each adjustment. check fills a 40x20 image, left half
 * 0x806040 brown and right half 0xE0D0C0, and changes one setting on a fresh filter. It then tests
 * a predicate over the pixels before and after. luma and spread measure brightness and
 * colourfulness, and a filter with only neutral defaults must leave every pixel unchanged.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.StringReader;
import java.util.Properties;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightFilterTest {

    @Test
    public void parsesNamedFieldsAndCurvesKeepingNeutralDefaults() throws Exception {
        Properties p = new Properties();
        // Spaces around '=' are tolerated, and curves are written as input:output pairs. Fields
        // not named keep neutral values, such as an identity green curve (128 maps to 128) and
        // zero contrast and amplitude.
        p.load(new StringReader("saturation = -100\ngamma=1.5\nredCurve=0:255 255:0\n"));
        LightFilter f = LightFilter.parse(p);
        assertEquals(-100, f.saturation);
        assertEquals(1.5f, f.gamma, 0);
        assertEquals(255, f.redCurve[0]);
        assertEquals(0, f.redCurve[255]);
        assertEquals(128, f.greenCurve[128]);
        assertEquals(0, f.contrast, 0);
        assertEquals(0, f.amplitude, 0);

        LightFilterHelper helper = new LightFilterHelper(RuntimeEnvironment.getApplication());
        // The helper must load exactly 49 filters.
        assertEquals(49, helper.filters.size());
        // index 34 is bw
        assertEquals(-100, helper.filters.get(34).saturation);
    }

    @Test
    public void curveIsFlatOutsideItsPointsPassesThemAndIsClamped() {
        int[] curve = new int[256];
        // Below the first point the curve holds its y of 20. Between points it rises, and outputs
        // are clamped to 255. The segment toward (200, 300) already passes 255 at 199.
        LightFilterHelper.applyCurve(new ControlPoint[]{new ControlPoint(40, 20), new ControlPoint(128, 200), new ControlPoint(200, 300)}, curve);
        assertEquals(20, curve[0]);
        assertEquals(20, curve[40]);
        assertEquals(200, curve[128]);
        assertEquals(255, curve[199]);
        assertEquals(255, curve[255]);
        for (int x = 41; x < 128; x++) assertTrue(curve[x] >= curve[x - 1]);

        // a last point at 255 fills the last entry too
        curve = new int[256];
        LightFilterHelper.applyCurve(new ControlPoint[]{new ControlPoint(0, 0), new ControlPoint(255, 255)}, curve);
        assertArrayEquals(LightFilter.identity(), curve);
    }

    /**
     * Brightness with the BT.601 weights, from 0 to 255.
     */
    static float luma(int c) {
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }

    /**
     * Largest channel minus smallest; 0 means grey.
     */
    static int spread(int c) {
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    // pixels of a 40 x 20 image: left half mid brown, right half light; M is the middle of the left
    // half, E its right edge, C the top left corner, R the middle of the right half
    static final int M = 10 * 40 + 10, E = 10 * 40 + 19, C = 0, R = 10 * 40 + 30;

    static void check(String name, Consumer<LightFilter> setting, BiPredicate<int[], int[]> moved) {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        int[] in = new int[800], out = new int[800];
        // Columns 0 to 19 get the brown and columns 20 to 39 the light colour. For example, M is
        // row 10, column 10, so index 410.
        for (int i = 0; i < 800; i++) in[i] = i % 40 < 20 ? 0xFF806040 : 0xFFE0D0C0;
        image.setPixels(in, 0, 40, 0, 0, 40, 20);
        LightFilter filter = new LightFilter();
        setting.accept(filter);
        LightFilterHelper.applyFilter(image, filter);
        image.getPixels(out, 0, 40, 0, 0, 40, 20);
        assertTrue(name + ": " + Integer.toHexString(out[M]), moved.test(in, out));
    }

    @Test
    public void eachAdjustmentMovesPixelsTheRightWay() {
        check("neutral", f -> { }, (in, out) -> java.util.Arrays.equals(in, out));
        // Inverting red sends 0x80 (128) to 255-128 = 127, while green stays 0x60.
        check("red curve", f -> f.redCurve = LightFilter.curve("0:255 255:0"), (in, out) -> Color.red(out[M]) == 127 && Color.green(out[M]) == 0x60);
        check("master curve", f -> f.masterCurve = LightFilter.curve("0:100 255:255"), (in, out) -> Color.blue(out[M]) > 0x40 + 30);
        // One stop doubles each channel: red 128 clamps to 255, and blue 0x40 (64) becomes 128.
        check("exposure", f -> f.exposure = 1, (in, out) -> Color.red(out[M]) == 255 && Color.blue(out[M]) == 128);
        // 0.1 of 255 is 25.5, which shows up as +26 on red.
        check("brightness", f -> f.brightness = 0.1f, (in, out) -> Color.red(out[M]) == 0x80 + 26);
        check("contrast", f -> f.contrast = 0.5f, (in, out) -> Color.blue(out[M]) < 0x40 - 30 && luma(out[R]) > luma(in[R]) + 30);
        // Temperature 20 adds 20 to red and takes 20 from blue; tint 20 adds 20 to green and
        // leaves red alone.
        check("temperature", f -> f.temperature = 20, (in, out) -> Color.red(out[M]) == 0x80 + 20 && Color.blue(out[M]) == 0x40 - 20);
        check("tint", f -> f.tint = 20, (in, out) -> Color.green(out[M]) == 0x60 + 20 && Color.red(out[M]) == 0x80);
        // Lifting shadows must brighten dark M by more than light R.
        check("shadows", f -> f.shadows = 100, (in, out) -> luma(out[M]) > luma(in[M]) + 15 && luma(out[R]) - luma(in[R]) < luma(out[M]) - luma(in[M]));
        check("highlights", f -> f.highlights = -100, (in, out) -> luma(out[R]) < luma(in[R]) - 30);
        check("desaturate", f -> f.saturation = -100, (in, out) -> spread(out[M]) <= 1);
        check("saturate", f -> f.saturation = 50, (in, out) -> spread(out[M]) > spread(in[M]) + 30);
        check("gamma", f -> f.gamma = 2, (in, out) -> luma(out[M]) > luma(in[M]) + 30);
        // The corner must darken markedly while M, nearer the middle, loses less than 10.
        check("vignette", f -> f.vignette = 0.5f, (in, out) -> luma(out[C]) < luma(in[C]) - 30 && luma(out[M]) > luma(in[M]) - 10);
        // At E the brown meets the brighter half, so local contrast darkens it, while the flat
        // corner stays exactly as it was.
        check("clarity", f -> f.clarity = 1, (in, out) -> luma(out[E]) < luma(in[E]) - 5 && out[C] == in[C]);
        check("grain", f -> f.grain = 0.2f, (in, out) -> out[M] != out[M + 1] || out[M] != out[M + 2]);
        // Plasma changes the corner yet varies smoothly, so neighbouring pixels at M differ by
        // less than 8 in luma.
        check("plasma", f -> f.amplitude = 0.3f, (in, out) -> out[C] != in[C] && Math.abs(luma(out[M]) - luma(out[M + 1])) < 8);
        // With offsetX 20, M in the left half must keep its value while R in the right half
        // brightens.
        check("region", f -> { f.offsetX = 20; f.brightness = 0.2f; }, (in, out) -> out[M] == in[M] && luma(out[R]) > luma(in[R]) + 10);
    }
}
