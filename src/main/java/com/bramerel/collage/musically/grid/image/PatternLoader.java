package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picture picked in another app into a readable file path and tells the listener.
 */
public class PatternLoader {
    public interface LoadListener {
        void onImageLoaded();
    }

    public String filePath;

    private final Activity activity;

    private LoadListener listener;

    public PatternLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /** A file:// uri is read in place; a content:// uri is copied to the cache dir first. */
    public void handleResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException | RuntimeException e) {
                return;
            }
            filePath = file.getAbsolutePath();
        } else {
            filePath = uri.getPath();
        }
        if (listener != null) listener.onImageLoaded();
    }
}
