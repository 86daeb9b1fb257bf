package com.bramerel.collage.musically.grid.loader;

/**
 * Base of the tasks that load bitmaps in a background thread.
 */
public abstract class BitmapTask<P, Q, R> extends BaseAsyncTask<P, Q, R> {
}
