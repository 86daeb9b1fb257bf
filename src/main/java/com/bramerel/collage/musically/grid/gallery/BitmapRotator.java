/*
 * Maps each EXIF orientation to a matrix that undoes it, then draws the bitmap through that matrix
 * into a new filtered bitmap. Normal, undefined and unknown orientations return null, and so does
 * a null bitmap.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Turns a bitmap upright according to its EXIF orientation.
 */
public class BitmapRotator {

    /** Returns a new rotated/flipped bitmap, or null when no change is needed. */
    public static Bitmap rotate(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // A 90° turn followed by a horizontal mirror swaps x and y, flipping the image
                // across its main diagonal.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                // A -90° turn followed by a mirror flips the image across the other diagonal.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return null;
        }
        if (bitmap == null) {
            return null;
        }
        // createBitmap shifts the result so the rotated pixels start at 0,0; width and height swap
        // in the 90° cases.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
