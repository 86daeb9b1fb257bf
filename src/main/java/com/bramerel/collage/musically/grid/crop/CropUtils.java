package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramerel.collage.musically.grid.storage.StoragePaths;

public class CropUtils {

    static final int MAX_SIZE = 1024;

    /**
     * Decodes path (a file name inside dir when it is not absolute), halving the size until both
     * sides fit MAX_SIZE. scale[0] and sample[0] get the sample size, so positions in the result
     * times scale[0] are file pixels.
     */
    public static Bitmap decodeBitmap(String path, String dir, int[] scale, int[] sample) {
        if (!path.startsWith("/")) path = dir + path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = 1;
        while (Math.max(options.outWidth, options.outHeight) / size > MAX_SIZE) size *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        scale[0] = size;
        sample[0] = size;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getImageDirectory(Context context) {
        return StoragePaths.getStoragePath(context);
    }
}
