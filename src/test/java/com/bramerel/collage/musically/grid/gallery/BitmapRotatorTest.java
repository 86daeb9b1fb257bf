/*
 * Checks that BitmapRotator.rotate turns each EXIF orientation code into the right upright bitmap.
 * A red pixel at the top-left of a 3x2 source acts as a marker, and the output's size plus where
 * that marker lands show which transform was applied.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapRotatorTest {

    /** A 3x2 bitmap marked at its top-left pixel; each orientation must put the mark where it belongs. */
    @Test
    public void exifOrientationsTurnPictureUpright() {
        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        // For these two codes no transform is needed, and rotate signals that by returning null.
        assertNull(BitmapRotator.rotate(source, ExifInterface.ORIENTATION_NORMAL));
        assertNull(BitmapRotator.rotate(source, ExifInterface.ORIENTATION_UNDEFINED));
        // orientation, width, height, mark x, mark y
        int[][] cases = {
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 3, 2, 2, 0},
                {ExifInterface.ORIENTATION_ROTATE_180, 3, 2, 2, 1},
                {ExifInterface.ORIENTATION_FLIP_VERTICAL, 3, 2, 0, 1},
                {ExifInterface.ORIENTATION_TRANSPOSE, 2, 3, 0, 0},
                {ExifInterface.ORIENTATION_ROTATE_90, 2, 3, 1, 0},
                {ExifInterface.ORIENTATION_TRANSVERSE, 2, 3, 1, 2},
                {ExifInterface.ORIENTATION_ROTATE_270, 2, 3, 0, 2},
        };
        // Quarter-turn cases swap width and height. For example, ROTATE_90 turns the 3x2 source
        // clockwise into 2x3 and sends (x, y) to (height-1-y, x), so the mark at (0, 0) lands at
        // (1, 0).
        for (int[] c : cases) {
            Bitmap out = BitmapRotator.rotate(source, c[0]);
            // The orientation code in each message shows which case failed.
            String name = "orientation " + c[0];
            assertEquals(name, c[1], out.getWidth());
            assertEquals(name, c[2], out.getHeight());
            assertEquals(name, Color.RED, out.getPixel(c[3], c[4]));
        }
    }
}
