/*
 * End-to-end Robolectric tests of the square-art adjust screen in FrameActivity. Before each test,
 * a 480 px checkerboard photo is written to the cache, the editor is launched on it, and the
 * SquareArtFragment is opened. Tests drive sliders, filters and focus buttons, then measure pixels
 * in the preview, in the editor's applied bitmap and in the saved file. mean returns average
 * brightness and colour spread, and edges returns average horizontal contrast. Editor fields are
 * read by reflection, and the main looper is advanced after every click so that posted work
 * completes before any assertion.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.gradient.GradientImageView;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareArtJobTest {

    FrameActivity activity;
    SquareArtFragment art;

    // a 480 px photo (larger than the preview) of 6 px squares in two colours
    @Before
    public void openAdjust() throws Exception {
        // Both colours have the same average brightness: 0x905030 gives (144 + 80 + 48) / 3 =
        // 90.7, and so does 0x305090, each with a spread of 144 - 48 = 96.
        Bitmap photo = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 480; x++) {
            for (int y = 0; y < 480; y++) photo.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? 0xFF905030 : 0xFF305090);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 600);
        activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        idle();
        art = (SquareArtFragment) activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        // The fragment exists hidden after setup and is only shown by the adjust button.
        assertFalse(art.isVisible());
        click(R.id.button_pip_adj);
        assertTrue(art.isVisible());
    }

    // the editor's package-private fields
    Object editor(String name) throws Exception {
        // Reads a field of the activity by name through reflection; a misspelt name throws
        // NoSuchFieldException.
        Field field = FrameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    static void idle() {
        // Runs main-looper tasks due within the next 100 ms, so that posted UI work and redraws
        // land before checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Bitmap preview() {
        // The preview is the container's first child; its drawable is assumed to be a
        // BitmapDrawable.
        ImageView view = (ImageView) ((ViewGroup) art.getView().findViewById(R.id.art_preview_container)).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // mean of {luma, colour spread} over a w x h box at x, y
    static float[] mean(Bitmap b, int x, int y, int w, int h) {
        float[] m = new float[2];
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                int c = b.getPixel(i, j), r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
                m[0] += (r + g + bl) / 3f / (w * h);
                m[1] += (Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl))) / (float) (w * h);
            }
        }
        return m;
    }

    static float[] mean(Bitmap b) {
        return mean(b, 0, 0, b.getWidth(), b.getHeight());
    }

    // mean difference of each pixel from its right neighbour: low where blurred
    static float edges(Bitmap b, int x, int y, int size) {
        float sum = 0;
        for (int i = x; i < x + size; i++) {
            for (int j = y; j < y + size; j++) sum += Math.abs(Color.red(b.getPixel(i, j)) - Color.red(b.getPixel(i + 1, j)));
        }
        return sum / (size * size);
    }

    @Test
    public void brightnessAndFilterShowInPreviewEditorAndSavedFile() throws Exception {
        Bitmap original = (Bitmap) editor("originalBitmap");
        float[] before = mean(preview());
        click(R.id.button_art_adjust);
        // Slider 0 drives brightness: after apply, the saved settings report 100.
        art.sliders[0].setProgress(100);
        assertTrue(mean(preview())[0] > before[0] + 30);
        click(R.id.button_art_filter);
        // filter 35 is "bw"
        art.filterButtons[35].performClick();
        // A spread under 3 means the preview is almost grey.
        assertTrue(mean(preview())[1] < 3);
        // The first back press is consumed by the fragment and the second is not.
        assertTrue(art.handleBack());
        assertFalse(art.handleBack());

        click(R.id.button_art_apply);
        assertFalse(art.isVisible());
        Bitmap result = (Bitmap) editor("artBitmap");
        // The applied result keeps the original's full width rather than the preview's size.
        assertEquals(original.getWidth(), result.getWidth());
        float[] shown = mean(result);
        assertTrue(shown[0] > mean(original)[0] + 30);
        assertTrue(shown[1] < 3);
        assertEquals(100, ((PhotoAdjustment) editor("squareArtSettings")).getBrightness());

        // Saving is exercised with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.button_save_pip_image);
        Intent saved = null;
        // Saving finishes off the main thread, so this polls up to 200 times at 50 ms, about 10 s,
        // for the activity that gets started with the saved path.
        for (int i = 0; i < 200 && saved == null; i++) {
            Thread.sleep(50);
            idle();
            saved = shadowOf(activity).getNextStartedActivity();
        }
        Bitmap file = BitmapFactory.decodeFile(saved.getStringExtra("imagePath"));
        // Only the central fifth of the saved image is measured, and its spread limit is 6 rather
        // than 3.
        float[] middle = mean(file, file.getWidth() * 2 / 5, file.getHeight() * 2 / 5, file.getWidth() / 5, file.getHeight() / 5);
        assertTrue(middle[1] < 6);
        assertTrue(middle[0] > mean(original)[0] + 30);
    }

    @Test
    public void radialFocusBlursOutsideItsCircleAndCancelKeepsThePhoto() throws Exception {
        click(R.id.button_art_focus);
        click(R.id.button_focus_radial);
        ViewGroup container = (ViewGroup) art.getView().findViewById(R.id.art_preview_container);
        assertTrue(container.getChildAt(0) instanceof GradientImageView);
        // Slider 1 is contrast; cancel discards the 90, so the saved setting stays at 50 and
        // reopening shows 50.
        art.sliders[1].setProgress(90);
        click(R.id.button_art_cancel);
        assertFalse(art.isVisible());
        // Cancel leaves no applied bitmap behind.
        assertNull(editor("artBitmap"));
        assertEquals(50, ((PhotoAdjustment) editor("squareArtSettings")).getContrast());

        click(R.id.button_pip_adj);
        assertEquals(50, art.sliders[1].getProgress());
        click(R.id.button_art_focus);
        click(R.id.button_focus_radial);
        click(R.id.button_art_apply);
        Bitmap result = (Bitmap) editor("artBitmap");
        assertEquals(480, result.getWidth());
        // The centre box, inside the radial circle, must keep over four times the edge strength of
        // the top-left corner box, which is blurred.
        assertTrue(edges(result, 230, 230, 20) > 4 * edges(result, 5, 5, 20));
        // Inside the circle the result keeps the original's sharpness to within 5.
        assertEquals(edges((Bitmap) editor("originalBitmap"), 230, 230, 20), edges(result, 230, 230, 20), 5);

        click(R.id.button_pip_adj);
        click(R.id.button_art_reset);
        // Reset removes the focus effect, so the preview goes back to a plain ImageView.
        assertTrue(container.getChildAt(0) instanceof ImageView);
    }

    /**
     * Builds a MotionEvent from x, y pairs, giving pointer ids 0, 1 and so on in order; time, meta
     * state, device, edge flags, source and flags are all 0, and precision is 1.
     */
    static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int n = 0; n < props.length; n++) {
            props[n] = new MotionEvent.PointerProperties();
            props[n].id = n;
            coords[n] = new MotionEvent.PointerCoords();
            coords[n].x = xy[2 * n];
            coords[n].y = xy[2 * n + 1];
        }
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void focusFollowsTheFingerAndALiftedPinchFingerMovesNothing() throws Exception {
        click(R.id.button_art_focus);
        click(R.id.button_focus_radial);
        GradientImageView view = (GradientImageView) ((ViewGroup) art.getView().findViewById(R.id.art_preview_container)).getChildAt(0);
        Field field = GradientImageView.class.getDeclaredField("scale");
        field.setAccessible(true);
        float scale = field.getFloat(view);
        // The preview's scale must be well away from 1, or screen and image offsets would be the
        // same and the check below could not tell them apart.
        assertTrue(Math.abs(scale - 1) > 0.1f);
        Matrix matrix = art.settings.effect.matrix;
        float[] before = new float[9], after = new float[9];
        matrix.getValues(before);
        // the focus moves with the finger on screen, whatever the preview's fitting scale
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 90));
        matrix.getValues(after);
        // A drag of (30, 40) on screen moves the focus translation by 30 / scale and 40 / scale in
        // image space.
        assertEquals(before[Matrix.MTRANS_X] + 30 / scale, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 40 / scale, after[Matrix.MTRANS_Y], 0.01);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The second finger goes down as pointer index 1, 100 px from the first.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 50, 180, 50));
        matrix.getValues(before);
        // The fingers move from 100 px apart to 160 px apart, so the focus scale grows by 160 /
        // 100 = 1.6.
        assertEquals(after[Matrix.MSCALE_X] * 1.6f, before[Matrix.MSCALE_X], 0.01);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 50, 180, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 90));
        matrix.getValues(after);
        // Once the second finger lifts, a move by the remaining finger leaves the matrix
        // unchanged.
        assertArrayEquals(before, after, 0.001f);
    }
}
