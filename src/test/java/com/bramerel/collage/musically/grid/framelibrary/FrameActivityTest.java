/*
 * Tests FrameActivity end to end on generated PNGs, mostly a 200 px photo split into red, green,
 * blue and yellow quadrants, so a pixel's colour shows where that part of the photo ended up.
 * Helpers render the frame view into a screen-sized bitmap and read pixels relative to the frame's
 * rectangle. Other helpers click views, drive the frame strip and seek bars, and send one- and
 * two-finger touches. AsyncTask work runs inline and the main looper is idled after each action,
 * so results are in place when asserted.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramerel.collage.musically.grid.collage.SaveActivity;

import dsa.love.photo.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    FrameActivity activity;

    /**
     * The intent save() saw start SaveActivity, kept so a result can later be delivered for it.
     */
    Intent saveScreen;

    @Before
    public void runTasksInline() {
        // Runs AsyncTasks on the calling thread, so loading and saving finish within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A square PNG in one colour, or in four: top left, top right, bottom left, bottom right. */
    static File writePhoto(String name, int size, int... colors) throws IOException {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int i = 0; i < colors.length; i++) {
            p.setColor(colors[i]);
            // One colour fills the square. With four, each gets a half-size cell, colour i at
            // column i % 2 and row i / 2; in a 200 px photo, i = 3 covers (100, 100)-(200, 200).
            float h = colors.length == 1 ? size : size / 2f;
            c.drawRect(i % 2 * h, i / 2 * h, (i % 2 + 1) * h, (i / 2 + 1) * h, p);
        }
        // Written to the external storage root; reusing a name overwrites the earlier file.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    FrameActivity start(File photo) {
        Intent i = new Intent().putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 600);
        activity = Robolectric.buildActivity(FrameActivity.class, i).setup().get();
        idle();
        return activity;
    }

    FrameActivity startWithQuadrants() throws IOException {
        return start(writePhoto("photo.png", 200, RED, GREEN, BLUE, YELLOW));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap render() {
        // Only the frame view is drawn, so pixels beside the frame show just what that view
        // paints.
        Bitmap b = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        activity.frameView.draw(new Canvas(b));
        return b;
    }

    RectF frame() {
        return activity.frameView.frameBounds;
    }

    /** The rendered colour at (dx, dy) from the frame's centre. */
    int at(Bitmap b, float dx, float dy) {
        // Offsets are measured from the frame's centre, so checks do not depend on where the frame
        // is laid out.
        return b.getPixel((int) (frame().centerX() + dx), (int) (frame().centerY() + dy));
    }

    /** Right of the frame, where only a loaded background shows. */
    int beside(Bitmap b) {
        // 5 px right of the frame's right edge, at mid-height.
        return b.getPixel((int) frame().right + 5, (int) frame().centerY());
    }

    /**
     * (−30, −30) from the centre lies in the top-left quadrant of a centred photo, so its colour
     * tells which quadrant ended up there.
     */
    int topLeft() {
        return at(render(), -30, -30);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void clickFrame(int position) {
        RecyclerView strip = activity.findViewById(R.id.pip_recyler);
        // Clicks the strip item's view as a tap would; the holder exists only for a laid-out
        // position.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static int overlayColor(Activity a, int resId) {
        // The colour at (1, 1) of a frame drawable, used to recognise that overlay's border in a
        // render.
        return BitmapFactory.decodeResource(a.getResources(), resId).getPixel(1, 1);
    }

    void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not apply the value here, so the stop-tracking callback is called
        // directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Saves through the save button and returns the file SaveActivity is opened with. */
    File save() {
        click(R.id.button_save_pip_image);
        // With tasks run inline, the save starts SaveActivity within the click; imagePath names
        // the written file.
        saveScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saveScreen.getComponent().getClassName());
        return new File(saveScreen.getStringExtra("imagePath"));
    }

    static BitmapFactory.Options bounds(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the size and MIME type, without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    @Test
    public void photoIsLoadedAndDrawnInsideFrameOne() throws IOException {
        startWithQuadrants();
        // Frame 1 is selected at start.
        assertEquals(1, activity.frameIndex);
        // the whole window, as the user sees it
        android.view.View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        // centred: the quadrants meet at the frame's centre
        assertEquals(RED, at(shown, -3, -30));
        assertEquals(GREEN, at(shown, 3, -30));
        assertEquals(YELLOW, at(shown, 30, 30));
        // the overlay's border lies over the photo's edge
        assertEquals(overlayColor(activity, R.drawable.frame_love_photo_editor_01), at(shown, -frame().width() / 2 + 3, 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreadableFileShowsLoadingErrorAndFinishes() throws IOException {
        File text = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        start(text);
        // A file that does not decode shows the loading error toast and finishes the editor.
        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameStripSelectsFramesNoFrameAndClampsIndex() throws IOException {
        startWithQuadrants();
        RecyclerView strip = activity.findViewById(R.id.pip_recyler);
        // 41 positions: 0 is no frame and 1 to 40 are the frames.
        assertEquals(41, strip.getAdapter().getItemCount());
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());

        clickFrame(2);
        assertEquals(2, activity.frameIndex);
        assertTrue(strip.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());
        Bitmap shown = render();
        assertEquals(overlayColor(activity, R.drawable.frame_love_photo_editor_02), at(shown, -frame().width() / 2 + 3, 0));
        // With frame 2 the photo is still centred, so (−30, −30) is red.
        assertEquals(RED, at(shown, -30, -30));

        // no frame: the whole photo fitted to the view, no overlay
        clickFrame(0);
        assertEquals(0, activity.frameIndex);
        RectF photo = new RectF(0, 0, 200, 200);
        // Maps the photo's 200x200 rectangle through imageMatrix to find where it is drawn; with
        // no frame its width equals the view width.
        activity.imageMatrix.mapRect(photo);
        assertEquals(activity.frameView.viewWidth, photo.width(), 1);
        shown = render();
        assertEquals(RED, shown.getPixel((int) photo.left + 2, (int) photo.top + 2));
        assertEquals(YELLOW, shown.getPixel((int) photo.right - 2, (int) photo.bottom - 2));

        // Calls the listener directly with out-of-range positions: 99 clamps to 40, the last
        // frame, and −5 clamps to 0, no frame.
        FrameAdapter.OnFrameSelectedListener select = ((FrameAdapter) strip.getAdapter()).listener;
        select.onSelectionChanged(99, false);
        assertEquals(40, activity.frameIndex);
        // The overlay bitmap switches to frame 40's drawable.
        assertEquals(overlayColor(activity, R.drawable.frame_love_photo_editor_40), activity.overlayBitmap.getPixel(1, 1));
        select.onSelectionChanged(-5, false);
        assertEquals(0, activity.frameIndex);
    }

    MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event whose down time and event time are both now.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragInsideFrameMovesPhotoDragOutsideDoesNotPinchScales() throws IOException {
        startWithQuadrants();
        // touches go to the window, as a finger would
        android.view.View view = activity.getWindow().getDecorView();
        float x = frame().centerX(), y = frame().centerY();
        float[] before = values(activity.imageMatrix);
        // A down inside the frame is consumed, and the move shifts only the translation, by
        // exactly (12, 7).
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 12, y + 7));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 12, y + 7));
        float[] moved = values(activity.imageMatrix);
        assertEquals(before[Matrix.MTRANS_X] + 12, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 7, moved[Matrix.MTRANS_Y], 0.01);

        float outside = frame().top - 5;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, outside));
        // A gesture starting 5 px above the frame is not taken, and the translation stays where
        // the first drag left it.
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 30, outside + 30)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 30, outside + 30));
        assertEquals(moved[Matrix.MTRANS_X], values(activity.imageMatrix)[Matrix.MTRANS_X], 0.01);

        // fingers from 160 to 300 px apart (pinching starts past the platform's minimum span)
        pinch(view, x, y, 80, 150);
        // The span grows from 160 to 300, a ratio of 1.875; the check asks only for more than 1.3
        // because scaling starts past the minimum span.
        assertTrue(values(activity.imageMatrix)[Matrix.MSCALE_X] > moved[Matrix.MSCALE_X] * 1.3f);

        // pinching in stops at the smallest scale, flipped or not
        click(R.id.button_straighten_flip_horizontal);
        // Sixteen pinches from a 300 px to a 100 px span would shrink the photo far below the
        // limit.
        for (int i = 0; i < 16; i++) pinch(view, x, y, 150, 50);
        float[] small = values(activity.imageMatrix);
        // hypot(MSCALE_X, MSKEW_Y) measures scale regardless of rotation and flip; it must stop at
        // 0.05, and MSCALE_X stays negative from the flip.
        assertEquals(0.05, Math.hypot(small[Matrix.MSCALE_X], small[Matrix.MSKEW_Y]), 0.001);
        assertTrue(small[Matrix.MSCALE_X] < 0);
    }

    static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    static void pinch(android.view.View view, float x, float y, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // Step 0 sends a one-pointer down, then the second pointer's down. Steps 1 to 10 move both
        // fingers evenly about (x, y), the half-span going linearly from from to to; for example,
        // 80 to 150 at step 5 puts them 230 px apart.
        for (int step = 0; step <= 10; step++) {
            float d = from + (to - from) * step / 10f;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = x - d; a.y = y; b.x = x + d; b.y = y;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Both pointer properties are passed, but the count of 1 uses only the first.
            if (step == 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void layoutToolsRotateFlipAndReset() throws IOException {
        startWithQuadrants();
        click(R.id.button_pip_layout);
        // The layout tab shows flipper child 1.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        click(R.id.button_straighten_rotate_right);
        // A quarter turn right brings the bottom-left quadrant (blue) to the top left.
        assertEquals(BLUE, topLeft());
        click(R.id.nocrop_center);
        // nocrop_center resets the turn, so red is back at the top left.
        assertEquals(RED, topLeft());
        click(R.id.button_straighten_rotate_left);
        // A quarter turn left brings the top-right quadrant (green) to the top left.
        assertEquals(GREEN, topLeft());
        click(R.id.nocrop_center);
        click(R.id.button_straighten_flip_horizontal);
        // A horizontal flip of the reset photo swaps left and right, giving green; a vertical flip
        // then swaps top and bottom, giving yellow.
        assertEquals(GREEN, topLeft());
        click(R.id.button_straighten_flip_vertical);
        assertEquals(YELLOW, topLeft());
    }

    @Test
    public void blurBarBlursPhotoAndShowsRadius() throws IOException {
        startWithQuadrants();
        click(R.id.button_pip_blur);
        // The blur tab is flipper child 3; before any blur, the pixel just left of the centre line
        // is pure red.
        assertEquals(3, ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        assertEquals(RED, at(render(), -3, -30));
        slide(R.id.pip_blur_seek_bar, 60);
        // The label shows 15 for progress 60.
        assertEquals("15", ((TextView) activity.findViewById(R.id.pip_blur_text_view)).getText().toString());
        int edge = at(render(), -3, -30);
        // next to the red/green border the colours now mix
        assertTrue(Color.red(edge) > 40 && Color.green(edge) > 40);
    }

    @Test
    public void saveWritesFramedJpegAndOpensSaveScreenLoweredOpacityWritesPng() throws IOException {
        startWithQuadrants();
        File saved = save();
        String dir = Environment.getExternalStorageDirectory() + activity.getString(R.string.directory);
        // The name is digits plus .jpg, directly inside the folder named by the directory string
        // under external storage.
        assertTrue(saved.getPath(), saved.getPath().matches(java.util.regex.Pattern.quote(dir) + "\\d+\\.jpg"));
        BitmapFactory.Options o = bounds(saved);
        assertEquals("image/jpeg", o.outMimeType);
        // the frame box (120x160 overlay) scaled so that its longer side is 1280
        assertEquals(1280, o.outHeight, 1);
        // 960 = 1280 × 120 / 160, with 3 px of tolerance for rounding.
        assertEquals(960, o.outWidth, 3);
        // (420, 580) is 60 px up and left of the 960x1280 image's centre, inside the red quadrant.
        int photo = BitmapFactory.decodeFile(saved.getPath()).getPixel(480 - 60, 640 - 60);
        assertTrue(Color.red(photo) > 200 && Color.green(photo) < 60);

        // SaveActivity, opened on the same path, shows the image at the file's width.
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("imagePath", saved.getPath())).setup().get();
        ImageView shown = screen.findViewById(R.id.save_image_view);
        assertEquals(o.outWidth, shown.getDrawable().getIntrinsicWidth());
        // coming back asks the interstitial, which never loads
        shadowOf(activity).receiveResult(saveScreen, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        // In the blender tab, foreground 100 is checked below as the frame paint's alpha. The
        // saved image then has transparency and is written as a PNG.
        click(R.id.button_pip_blender);
        slide(R.id.skb_pip_foreground, 100);
        slide(R.id.skb_pip_background, 200);
        assertEquals(100, activity.frameView.framePaint.getAlpha());
        File png = save();
        assertTrue(png.getName().endsWith(".png"));
        Bitmap translucent = BitmapFactory.decodeFile(png.getPath());
        assertEquals("image/png", bounds(png).outMimeType);
        // the photo at alpha 200; the border adds its alpha-100 overlay on top
        assertEquals(200, Color.alpha(translucent.getPixel(480 - 60, 640 - 60)), 2);
        // On the left border the pixel must be more opaque than the photo alone but not fully
        // opaque, since the overlay is composited over the photo.
        int border = Color.alpha(translucent.getPixel(3, 640));
        assertTrue(border > 210 && border < 240);
    }

    @Test
    public void failedWriteIsToldAndEditorStays() throws IOException {
        startWithQuadrants();
        File dir = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory));
        dir.getParentFile().mkdirs();
        // a file where the folder should be
        new FileOutputStream(dir).close();
        // The write fails, so the save error toast shows, no SaveActivity starts and the editor
        // stays open.
        click(R.id.button_save_pip_image);
        assertEquals(activity.getString(R.string.save_image_lib_save_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noFrameExportKeepsPhotoShape() throws IOException {
        start(writePhoto("blue.png", 200, BLUE));
        clickFrame(0);
        File saved = save();
        BitmapFactory.Options o = bounds(saved);
        // With no frame, the export keeps the photo's square shape, its longer side 1280.
        assertEquals(1280, Math.max(o.outWidth, o.outHeight), 1);
        assertEquals(o.outWidth, o.outHeight, 1);
    }

    @Test
    public void replaceOffersForegroundBackgroundCancel() throws IOException {
        startWithQuadrants();
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.button_pip_replace);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog has three items: 0 is foreground, 1 is background and 2 cancels, which starts
        // no picker.
        assertEquals(3, dialog.getItems().length);
        dialog.clickOnItem(2);
        assertNull(shadow.getNextStartedActivityForResult());

        // the background comes back as content://, is copied, squared, blurred and drawn beside the frame
        click(R.id.button_pip_replace);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The background picker is wrapped in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.CYAN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the 300x100 cyan PNG for the content URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Before any background loads, the pixel beside the frame is 0.
        assertEquals(0, beside(render()));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
        Bitmap shown = render();
        // Cyan beside the frame shows the background, and red inside shows the photo is unchanged.
        assertEquals(Color.CYAN, beside(shown));
        assertEquals(RED, at(shown, -30, -30));

        click(R.id.button_pip_replace);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        picker = shadow.getNextStartedActivityForResult().intent;
        File other = writePhoto("fore.png", 120, Color.MAGENTA, Color.WHITE, Color.BLACK, Color.GRAY);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idle();
        // The new foreground replaces originalBitmap at its own 120 px size; its magenta top-left
        // shows at the top left, and the background stays.
        assertEquals(120, activity.originalBitmap.getWidth());
        assertEquals(Color.MAGENTA, topLeft());
        assertEquals(Color.CYAN, beside(render()));
        // rotation turns the new photo about its own centre
        click(R.id.button_straighten_rotate_right);
        // Its bottom-left quadrant (black) reaches the top left, as a quarter turn right gives.
        assertEquals(Color.BLACK, topLeft());
    }

    @Test
    public void saveDialogSaveCancelAndNo() throws IOException {
        startWithQuadrants();
        // back leaves the tab panel for panel 4 first, then asks
        activity.onBackPressed();
        idle();
        assertEquals(4, ((ViewFlipper) activity.findViewById(R.id.pip_view_flipper)).getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second back opens the leave dialog; its negative button closes it and the editor
        // stays.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        click(R.id.button_cancel_pip_image);
        // From the cancel button, the neutral button leaves without starting SaveActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());

        startWithQuadrants();
        click(R.id.button_cancel_pip_image);
        // A fresh editor. The positive button saves, shows the saved toast naming the directory,
        // and finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(String.format(activity.getString(R.string.save_image_lib_image_saved_message), activity.getString(R.string.directory)), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        File[] files = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.directory)).listFiles();
        // One file means the neutral exit earlier in this test wrote nothing, and saving on exit
        // opens no SaveActivity.
        assertEquals(1, files.length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
