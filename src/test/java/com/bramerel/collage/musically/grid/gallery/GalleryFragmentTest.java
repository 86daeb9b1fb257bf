/*
 * Drives the gallery screen of CollectionLauncher end to end under Robolectric. Each test writes
 * PNGs into Pictures/LovePhotoFrames on emulated external storage, launches the activity and
 * drains the main looper. It then checks the thumbnail grid, the fullscreen pager, share and
 * delete, album grouping, and that cursors and file handles get closed. setUp makes AsyncTask
 * bodies run inline and answers the "media" authority with MediaProvider. The picture helper
 * encodes each file's identity in its bitmap width, so a shown bitmap can be matched back to its
 * file.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.collage.CollectionLauncher;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    private File dir;

    @Before
    public void setUp() {
        // Bodies run at execute time on the calling thread, so background work is finished by
        // then; anything posted to the main thread still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/LovePhotoFrames");
    }

    /**
     * Writes a PNG 30 pixels high whose width tags the file. Its modification time is set from
     * seconds to fix the listing order: 2000 becomes 2,000,000 ms. Parent directories are created
     * first.
     */
    private static File picture(File dir, String name, int width, long seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(seconds * 1000);
        return file;
    }

    /**
     * Runs every task queued on the paused main looper, including results posted from AsyncTask.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume. idle then runs the work queued
     * during startup before any test reads the views.
     */
    private static CollectionLauncher launch() {
        CollectionLauncher activity = Robolectric.buildActivity(CollectionLauncher.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The row must already be laid out. Otherwise findViewHolderForAdapterPosition gives null and
     * this throws NullPointerException.
     */
    private static View cell(CollectionLauncher activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Identifies the shown file by the width of its bitmap; this assumes the drawable is a
     * BitmapDrawable.
     */
    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Builds a horizontal drag at y 100: a down, five moves 20 ms apart over equal fifths of the
     * distance, then an up at 120 ms. From 20 to 90 the moves go to 34, 48, 62, 76 and 90. idle
     * afterwards lets the pager settle.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    @Test
    public void gridShowsPicturesAndFullscreenOpensTappedOneAndPages() throws Exception {
        // a.png is newer (2000 s) than b.png (1000 s) and is expected at position 0, identified by
        // its width of 40.
        picture(dir, "a.png", 40, 2000);
        picture(dir, "b.png", 20, 1000);
        CollectionLauncher activity = launch();

        RecyclerView grid = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(40, shownWidth((ImageView) cell(activity, 0, R.id.item_collection_thumbnail)));
        assertEquals(20, shownWidth((ImageView) cell(activity, 1, R.id.item_collection_thumbnail)));

        // The second thumbnail opens fullscreen at index 1. A rightward drag from 20% to 90% of
        // the width goes back to page 0, which must show a.png.
        cell(activity, 1, R.id.item_collection_thumbnail).performClick();
        idle();
        View full = CollectionLauncher.findFullscreen(activity).getView();
        ViewPager pager = full.findViewById(R.id.vpg_fullscreen_img);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, pager.getWidth() * 0.2f, pager.getWidth() * 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(40, shownWidth((ImageView) pager.getChildAt(0).findViewById(R.id.imv_fullscreen_content)));

        // its back button and back close it; back on the gallery closes the app
        full.findViewById(R.id.imb_fullscreen_back).performClick();
        assertNull(CollectionLauncher.findFullscreen(activity));
        // After reopening fullscreen, the first back press only closes it; the activity finishes
        // on the second press.
        cell(activity, 0, R.id.item_collection_thumbnail).performClick();
        activity.onBackPressed();
        assertNull(CollectionLauncher.findFullscreen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsPictureOrToastsWhenNoAppTakesIt() throws Exception {
        File file = picture(dir, "a.png", 40, 2000);
        CollectionLauncher activity = launch();

        // The share intent must carry the file's own Uri as its stream.
        cell(activity, 0, R.id.imb_collection_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, starting an intent that no activity resolves fails, so the
        // second share must fall back to the no_share_intent toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        cell(activity, 0, R.id.imb_collection_share).performClick();
        assertEquals(activity.getString(R.string.no_share_intent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shared body of both delete tests. It confirms deletion of the newest picture in the dialog,
     * then checks that the grid, the disk and MediaStore each hold only the remaining picture.
     */
    private void deleteAfterQuestion() throws Exception {
        File first = picture(dir, "a.png", 40, 2000);
        picture(dir, "b.png", 20, 1000);
        CollectionLauncher activity = launch();

        cell(activity, 0, R.id.imb_collection_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.collage_lib_delete_message), shadowOf(dialog).getMessage());
        // Nothing is removed until the positive button is pressed; idle lets the deletion and the
        // grid refresh run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
        assertFalse(first.exists());
        // Counts every external image row, so a row left behind for a.png would make the count 2.
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void deleteAsksThenRemovesPictureFromStoreAndGrid() throws Exception {
        deleteAfterQuestion();
    }

    @Test
    public void deleteRetriesWithAbsolutePathWhenCanonicalOneMatchesNothing() throws Exception {
        // Turns the pictures folder into a symbolic link to a temp directory. A picture's
        // canonical path then lies in that temp directory, not under external storage, and the
        // same delete checks must still pass.
        File outside = Files.createTempDirectory("saved").toFile();
        // Only the parent is created, because createSymbolicLink fails when the link path already
        // exists.
        dir.getParentFile().mkdirs();
        Files.createSymbolicLink(dir.toPath(), outside.toPath());
        deleteAfterQuestion();
    }

    @Test
    public void picturesGroupIntoAlbumsByBucketAndFirstAlbumIsShown() throws Exception {
        File sub = new File(dir, "sub");
        File b1 = picture(sub, "b1.png", 10, 4000);
        File c = picture(dir, "c.png", 10, 3000);
        File b2 = picture(sub, "b2.png", 10, 2000);
        File a = picture(dir, "a.png", 10, 1000);
        picture(new File(dir.getParentFile(), "Other"), "d.png", 10, 5000);
        CollectionLauncher activity = launch();

        GalleryFragment gallery = (GalleryFragment) activity.getFragmentManager().findFragmentByTag("gallery");
        assertEquals(3, gallery.albums.size());
        assertEquals(Arrays.asList(b1.getPath(), b2.getPath()), gallery.albums.get(0).paths);
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), gallery.albums.get(1).paths);
        assertEquals("sub", gallery.albums.get(0).name);
        assertEquals(2, gallery.albums.get(2).items.size());
        // The grid lists as many items as the first album holds, here b1 and b2.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
    }

    /** The MediaStore stand-in, keeping each cursor it hands out. */
    public static class KeptCursorsProvider extends MediaProvider {
        /**
         * Static so the test can read the list without a provider instance; it only grows.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** How many of this process's open files are the given one. */
    private static int openFiles(File file) throws Exception {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) open++;
        }
        return open;
    }

    @Test
    public void reloadsOnResumeAndFullscreenCloseTheirCursorsAndFiles() throws Exception {
        // Registers on the same authority as setUp, so this test's queries go through the
        // recording provider.
        Robolectric.setupContentProvider(KeptCursorsProvider.class, "media");
        File picture = picture(dir, "a.png", 40, 2000);
        ActivityController<CollectionLauncher> controller = Robolectric.buildActivity(CollectionLauncher.class).setup();
        idle();
        // Pausing and resuming, then opening fullscreen, exercises both reload paths. No
        // descriptor on the picture may stay open, and every recorded cursor must be closed. The
        // non-empty check keeps the loop from passing vacuously.
        controller.pause().resume();
        idle();
        cell(controller.get(), 0, R.id.item_collection_thumbnail).performClick();
        idle();
        assertEquals(0, openFiles(picture));
        assertFalse(KeptCursorsProvider.cursors.isEmpty());
        for (Cursor cursor : KeptCursorsProvider.cursors) assertTrue(cursor.isClosed());
    }
}
