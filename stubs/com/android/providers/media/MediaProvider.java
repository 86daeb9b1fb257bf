// Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks.
// Each query first indexes the image files found under external storage into one table, which the
// images and the files uris both read; an image is opened by its id; a deleted row's file is
// deleted too, as on a device.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds its index in an in-memory database and rebuilds it from the image files under external
 * storage on every query. The uri is ignored, so every collection reads the same rows. The real
 * MediaProvider keeps a persistent database, chooses rows by the uri's media type and indexes
 * other media as well as images.
 */
public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " bucket_id INTEGER, bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)");
        return true;
    }

    private synchronized void scan() {
        Set<String> found = new HashSet<>();
        scan(Environment.getExternalStorageDirectory(), found);
        Cursor c = db.query(TABLE, new String[]{"_data"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!found.contains(c.getString(0))) {
                db.delete(TABLE, "_data=?", new String[]{c.getString(0)});
            }
        }
        c.close();
    }

    private void scan(File dir, Set<String> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, found);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")) {
                found.add(file.getPath());
                ContentValues values = new ContentValues();
                values.put("_data", file.getPath());
                values.put("bucket_id", dir.getPath().toLowerCase().hashCode());
                values.put("bucket_display_name", dir.getName());
                values.put("orientation", degrees(file));
                values.put("date_modified", file.lastModified() / 1000);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private static int degrees(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        scan();
        return db.query(TABLE, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.query(TABLE, new String[]{"_data"}, "_id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        Cursor c = db.query(TABLE, new String[]{"_data"}, selection, args, null, null, null);
        while (c.moveToNext()) {
            new File(c.getString(0)).delete();
        }
        c.close();
        return db.delete(TABLE, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert and update both throw here, while the real provider accepts them.
        throw new UnsupportedOperationException("files are indexed by the scan");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("files are indexed by the scan");
    }
}
