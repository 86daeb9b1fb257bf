/*
 * Static helpers that size and load photos for a collage grid under a heap budget.
 * getAvailableMemory estimates free bytes from the runtime and the native heap, and getCacheCount
 * and getMaxImageSize turn that estimate into a cell count and a pixel edge. The two loaders read
 * image bounds first, pick a power-of-two sample size with calculateInSampleSize, decode, and
 * rotate to the stored orientation. They may then swap in a mutable ARGB_8888 copy, recycling each
 * bitmap they replace. getAngle is a separate geometry helper for touch positions.
 */
package com.bramerel.collage.musically.grid.collage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import com.bramerel.collage.musically.grid.gallery.BitmapRotator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Returns bytes still usable: the heap ceiling, minus the Java heap in use (total minus free),
     * minus native heap allocated. It can come out negative, and the sizing methods below handle
     * that case.
     */
    public static double getAvailableMemory() {
        return Double.valueOf(Runtime.getRuntime().maxMemory()) - (Double.valueOf(Runtime.getRuntime()
                .totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory()))
                - Double.valueOf(Debug.getNativeHeapAllocatedSize());
    }

    // angle in degrees of (touchX, touchY) around (x, y), mapped into -180..180
    public static float getAngle(float touchX, float touchY, float x, float y) {
        // Stays 0 when the touch equals the centre, because no branch matches. Each branch divides
        // only by a difference that its own condition makes nonzero.
        float degree = 0;

        // Screen y grows downward, so this branch is a touch above the centre. A touch straight
        // above gives 270, which the wrap below turns into -90.
        if (touchX >= x && touchY < y) {
            double rad = Math.atan((double) (touchX - x) / (y - touchY));
            degree = (float) (270 + Math.toDegrees(rad));
        } else if (touchX > x && touchY >= y) {
            // A touch to the right on the centre line gives atan(0), so 0. Straight below (next
            // branch) gives 90, and straight left gives 180.
            double rad = Math.atan((double) (touchY - y) / (touchX - x));
            degree = (float) Math.toDegrees(rad);
        } else if (touchX <= x && touchY > y) {
            double rad = Math.atan((double) (x - touchX) / (touchY - y));
            degree = (float) (90 + Math.toDegrees(rad));
        } else if (touchX < x && touchY <= y) {
            double rad = Math.atan((double) (y - touchY) / (x - touchX));
            degree = (float) (Math.toDegrees(rad) + 180);
        }

        if (degree < -180) {
            degree += 360;
        }

        // The branches above can yield up to 360, so values past 180 wrap. For example, 225 (a
        // touch left of and above the centre at 45 degrees) becomes -135.
        if (degree > 180) {
            degree -= 360;
        }

        return degree;
    }

    /**
     * For a positive size, a count of 0 makes the quotient infinite, and the int cast turns that
     * into Integer.MAX_VALUE.
     */
    private static int divideBySqrt(int count, float size) {
        // Example: size 9 and count 4 gives 9 / 2 = 4.5, truncated to 4.
        return (int) ((size / Math.sqrt(count)));
    }

    /**
     * Returns the edge length of a square block of cells that fits the memory estimate, capped at
     * nbCollageGrid. Example: 30,000,000 free bytes on a newer device gives sqrt(1,000,000) =
     * 1000, so a grid value of 9 comes back as 9.
     */
    public static int getCacheCount(Context context, float nbCollageGrid) {
        float memoryByCase = 0;
        // Devices at or below API level 11 budget 160 bytes per unit instead of 30, which shrinks
        // the result.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            memoryByCase = 160;
        } else {
            memoryByCase = 30;
        }
        // A negative estimate makes sqrt return NaN. NaN casts to 0, which sends control to the
        // else branch.
        int val = (int) Math.sqrt(getAvailableMemory() / memoryByCase);
        if (val > 0) {
            val = (int) Math.min(val, nbCollageGrid);
        } else {
            val = (int) nbCollageGrid;
        }

        return val;
    }

    /**
     * Example: 30,000,000 free bytes, 4 selected cells and a maxSize of 1200 on a newer device
     * give sqrt(30,000,000 / 120) = 500 against 1200 / 2 = 600, so 500 is returned.
     */
    public static int getMaxImageSize(Context context, int selectedCase, float maxSize) {

        float memoryByCase = 0;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            memoryByCase = 160;
        } else {
            memoryByCase = 30;
        }

        int val = 0;
        // Same budget as getCacheCount, but split across the selected cells. The result is never
        // more than maxSize divided by the square root of selectedCase.
        val = (int) Math.sqrt(getAvailableMemory() / (memoryByCase * selectedCase));
        // Zero covers a negative or tiny estimate, since NaN casts to 0. The size then falls back
        // to the maxSize share alone.
        if (val <= 0) {
            val = divideBySqrt(selectedCase, maxSize);
        }

        val = Math.min(val, divideBySqrt(selectedCase, maxSize));

        return val;
    }

    // calculate inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with 1000x1000 requested has halves of 2000x1500. At a sample
        // size of 2 they become 1000x750, both within 1000, so 2 is returned. Bounds of -1 from a
        // failed bounds decode skip the loop and give 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both halved dimensions fit within the
            // requested height and width.
            while (halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Loads a gallery image by its MediaStore id, downsampled toward size and turned by
     * orientation in degrees. Returns null when the descriptor cannot be opened or decoding fails.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadThumbnail(Context context, long mediaId, int orientation, int size, boolean doublePass) {
        Bitmap bitmap = null;

        /* Open image thumbnail */
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mediaId));
        ContentResolver cr = context.getContentResolver();
        AssetFileDescriptor fdThumb = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so no pixels are allocated before
        // the sample size is known.
        options.inJustDecodeBounds = true;

        try {
            fdThumb = cr.openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fdThumb = null;
        }

        if (fdThumb != null) {
            BitmapFactory.decodeFileDescriptor(fdThumb.getFileDescriptor(), null, options);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(options, size, size);
            // Asking for a mutable decode up front can spare the copy at the end. inMutable exists
            // only from API level 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && doublePass) {
                decodeOptions.inMutable = true;
            }
            bitmap = BitmapFactory.decodeFileDescriptor(fdThumb.getFileDescriptor(), null, decodeOptions);
            try {
                fdThumb.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                Bitmap tmp = rotateBitmap(bitmap, orientation);

                // rotateBitmap can hand back the same object, so the source is recycled only when
                // a new bitmap replaced it.
                if (tmp != null && bitmap != tmp) {
                    bitmap.recycle();
                }

                bitmap = tmp;

                // If the bitmap is still immutable and doublePass is set, a mutable ARGB_8888 copy
                // replaces it.
                if (!bitmap.isMutable() && doublePass) {
                    tmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (tmp != bitmap) {
                        bitmap.recycle();
                    }

                    bitmap = tmp;
                }

            }

        }

        return bitmap;
    }

    /**
     * Takes orientation in degrees. 0 returns the same object, and 90, 180 or 270 rotate. Any
     * other nonzero value goes through createBitmap with an identity matrix.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

        Matrix matrix = new Matrix();
        if (orientation == 90) {
            matrix.postRotate(90);
        } else if (orientation == 180) {
            matrix.postRotate(180);
        } else if (orientation == 270) {
            matrix.postRotate(270);
        }
        Bitmap rotatedBitmap = null;
        if (orientation != 0) {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }

        return rotatedBitmap;
    }

    /**
     * Unlike loadThumbnail, reads orientation from the file's EXIF tag and passes that tag code to
     * BitmapRotator. It makes the result mutable whatever doublePass says; doublePass only
     * requests a mutable decode. Any IOException opening the file yields null.
     */
    @SuppressLint("NewApi")
    public static Bitmap loadBitmapFromFile(String path, int size, boolean doublePass) {
        try {
            File file = new File(path);
            Bitmap bitmap = null;
            // ORIENTATION_NORMAL is the value used whenever EXIF cannot be read.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Each pass opens its own stream because the bounds decode consumes the first one.
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && doublePass) {
                decodeOptions.inMutable = true;
            }

            decodeOptions.inSampleSize = ImageUtils.calculateInSampleSize(options, size, size);
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            }

            try {
                ExifInterface exifReader = new ExifInterface(path);

                try {
                    // A failure here returns early, skipping the mutable copy at the end.
                    orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } catch (Exception e) {
                    e.printStackTrace();
                    // orientation unreadable: return the bitmap as normally oriented
                    Bitmap upright = BitmapRotator.rotate(bitmap, ExifInterface.ORIENTATION_NORMAL);
                    return upright != null ? upright : bitmap;
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                // An EXIF reader that cannot open the file leaves the image unrotated.
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            Bitmap rotated = BitmapRotator.rotate(bitmap, orientation);

            // A non-null result replaces the decoded bitmap, which is recycled.
            if (rotated != null) {
                bitmap.recycle();
                bitmap = rotated;
            }

            if (bitmap != null && !bitmap.isMutable()) {
                Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (copy != bitmap) {
                    bitmap.recycle();
                }
                return copy;
            }

            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Logs the estimate divided by 1024 * 1024, that is in MiB, at error level.
     */
    public static void logMemory(Context context) {
        Log.e(TAG, "memory = " + (ImageUtils.getAvailableMemory() / (1024 * 1024)));
    }

}
