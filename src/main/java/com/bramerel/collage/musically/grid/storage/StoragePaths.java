/*
 * Builds a storage path by appending the app's directory string resource directly to the external
 * storage root, with no separator added.
 */
package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import dsa.love.photo.frames.R;

public class StoragePaths {
    public static String getStoragePath(Context context) {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        String rootPath = sdCardRoot.toString();
        return rootPath + context.getString(R.string.directory);

    }
}
