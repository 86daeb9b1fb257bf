/*
 * Holds a picture's name, count, album flag, MediaStore id, EXIF orientation and optional file
 * path. It loads the thumbnail or the full bitmap through ImageUtils at a size taken from the
 * screen. As a Parcelable it writes and reads the fields in one fixed order. Items read back from
 * a parcel use the static application context left by the last item built with a public
 * constructor.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.bramerel.collage.musically.grid.collage.ImageUtils;

/**
 * A picture (or an album's cover) known to MediaStore.
 */
public class MediaItem implements Parcelable {

    /** Kept for items read back from a parcel, which carry no context. */
    private static Context appContext;

    private final String name;
    private final int count;
    private final boolean album;
    private final long id;
    private final int orientation;
    private final String path;

    public MediaItem(Context context, String name, int count, boolean album, long id, int orientation) {
        this(context, name, count, album, id, orientation, null);
    }

    public MediaItem(Context context, String name, int count, boolean album, long id, int orientation, String path) {
        // Each public construction overwrites the shared context; the application context outlives
        // any activity.
        appContext = context.getApplicationContext();
        this.name = name;
        this.count = count;
        this.album = album;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other corrupts
     * every field after the change.
     */
    private MediaItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        album = in.readInt() != 0;
        id = in.readLong();
        orientation = in.readInt();
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    /** The MediaStore entry of the picture, or null when it has none. */
    public Uri getThumbnailSource() {
        // An id of 0 or below means no MediaStore row; otherwise the id is appended to the
        // external images URI.
        return id > 0 ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id)) : null;
    }

    public Bitmap loadThumbnail() {
        // Needs appContext, so some MediaItem must already have been built with a context in this
        // process.
        return ImageUtils.loadThumbnail(appContext, id, orientation, size(), false);
    }

    public Bitmap loadBitmap() {
        // path is null for items made with the six-argument constructor.
        return ImageUtils.loadBitmapFromFile(path, size(), false);
    }

    /** The screen's longer side, within the memory budget. */
    private static int size() {
        // On a 1080x1920 screen, the longer side, 1920, is the size requested.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        return ImageUtils.getMaxImageSize(appContext, 1, Math.max(dm.widthPixels, dm.heightPixels));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(album ? 1 : 0);
        dest.writeLong(id);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
