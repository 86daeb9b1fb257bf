package com.bramerel.collage.musically.grid.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import dsa.love.photo.frames.R;

public class StoragePaths {
    public static String getStoragePath(Context context) {
        File SDCardRoot = Environment.getExternalStorageDirectory();
        String Sroot = SDCardRoot.toString();
        String Stemp ;

        // No separator is inserted between the two parts, so any leading slash must come from the
        // directory string.
        Stemp=Sroot+context.getString(R.string.directory);
        return Stemp;

    }
}
