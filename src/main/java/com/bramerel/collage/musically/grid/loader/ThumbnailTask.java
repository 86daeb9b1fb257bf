package com.bramerel.collage.musically.grid.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.MediaItem;

import java.lang.ref.WeakReference;

/**
 * Task to generate thumbnails of photos (in background thread).
 */
public class ThumbnailTask extends BitmapTask<Long, Void, Bitmap> {

    private long imageId = 0;
    /**
     * The reference is weak, so a pending task does not keep the ImageView alive.
     */
    private final WeakReference<ImageView> imageViewRef;
    /** Prefer the source's thumbnail when it has one */
    private boolean useThumbnail;

    private MediaItem source;

    public static class ThumbnailDrawable extends BitmapDrawable {
        /**
         * The reference is weak, so a task can be collected while its drawable is still shown.
         */
        private final WeakReference<ThumbnailTask> taskRef;

        public ThumbnailDrawable(Resources res, Bitmap bm, ThumbnailTask task) {
            super(res, bm);;
            taskRef = new WeakReference<ThumbnailTask>(task);
        }
        /** Get the associated background thread for this drawable */
        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }

    public ThumbnailTask(ImageView imageView, MediaItem source, boolean useThumbnail) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.source = source;
        this.useThumbnail = useThumbnail;
    }

    /** Get the associated thumbnail background thread for this ImageView. 
     * Returns null if that ImageView is not associated with such a thread. */
    private static ThumbnailTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ThumbnailDrawable) {
                ThumbnailDrawable thumbDrawable = (ThumbnailDrawable)drawable;
                return thumbDrawable.getTask();
            }
        }
        return null;
    }

    /** Compares the previously associated image ID with the specified ID.
     * Returns false if they match; otherwise cancels any previous task and returns true. */
    public static boolean cancelPreviousLoad(long imageId, ImageView imageView) {
        ThumbnailTask prevTask = getTask(imageView);
        if (prevTask != null) {
            // imageId stays 0 until doInBackground runs. A task that has not started is therefore
            // cancelled even if the requested ID is the same.
            if (prevTask.imageId != 0 && prevTask.imageId == imageId) {
                // No need to cancel the pre-existing task for this image
                return false;
            } else {
                // Cancel pre-existing task for the old image
                prevTask.cancel(true);
            }
        }
        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... id) {
        // This is written on the background thread. Until it runs, cancelPreviousLoad sees 0.
        this.imageId = id[0];
        // If the source has no thumbnail, the full bitmap is loaded even when useThumbnail is set.
        return (useThumbnail && source.getThumbnailSource() != null ?
                source.loadThumbnail() : source.loadBitmap());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null; // Don't return result if task was cancelled
        }
        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            // Make sure our thread is assigned to the image view
            if (this == getTask(imageView)) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
