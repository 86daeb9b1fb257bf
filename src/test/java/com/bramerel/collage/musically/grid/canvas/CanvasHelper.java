/*
 * Helpers for tests of the editor's item layer. start writes a 240x240 checkered PNG to the cache,
 * opens FrameActivity on it and lets a second of main-looper time pass. drag sends a one-finger
 * gesture through the window. bounds maps an item's own rectangle into window coordinates.
 * assertSavedAsShown saves through the Save button and checks the export against a copy of the
 * screen.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the editor on a checkered photo and drives items the way a finger does. */
public class CanvasHelper {

	public static ActivityController<FrameActivity> start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File photo = new File(app.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		// A dark background; the lighter squares drawn next form the checkerboard.
		bitmap.eraseColor(0xFF203040);
		Paint paint = new Paint();
		paint.setColor(0xFF40A080);
		// Lighter 40 px squares in alternating cells: columns at x = 0, 80, 160 start at y = 0 and
		// the others at y = 40, each stepping 80, giving a 6x6 checkerboard.
		for (int x = 0; x < 240; x += 40) {
			for (int y = x % 80; y < 240; y += 80) {
				new Canvas(bitmap).drawRect(x, y, x + 40, y + 40, paint);
			}
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// These are the two extras the launcher test checks are sent to the editor: the photo path
		// and MAX_SIZE.
		Intent intent = new Intent(app, FrameActivity.class).putExtra("selectedImagePath", photo.getPath())
				.putExtra("MAX_SIZE", 600);
		ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class, intent).setup();
		idle();
		return controller;
	}

	public static void idle() {
		// idleFor advances the clock one second, so delayed posts due in that span run as well as
		// immediate ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static FrameLayout items(Activity activity) {
		return (FrameLayout) activity.findViewById(R.id.sticker_view_container);
	}

	/** One finger from (x, y) in window coordinates, moved by (dx, dy); a tap when both are 0. */
	public static void drag(Activity activity, float x, float y, float dx, float dy) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events go to the decor view so normal dispatch decides which view takes the touch.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Sends four moves at quarter steps, 10 ms apart; for example, dx = 40 gives x+10, x+20,
		// x+30, x+40. With both deltas zero no move is sent and the gesture is a plain down/up.
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** The item's extent in window coordinates. */
	public static RectF bounds(View item) {
		// getItemBounds gives the item's unmapped rectangle. The canvas matrix maps it into the
		// container, and the view's window location shifts it into window coordinates. mapRect
		// returns an axis-aligned box, so for a rotated item this is the enclosing box.
		CanvasItemView view = (CanvasItemView) item;
		RectF r = new RectF();
		view.getItemBounds(r);
		view.getData().getCanvasMatrix().mapRect(r);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		r.offset(at[0], at[1]);
		return r;
	}

	/**
	 * Channels may each differ by under 48, which absorbs compression and filtering; alpha is not
	 * compared.
	 */
	static boolean same(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 48 && Math.abs(Color.green(a) - Color.green(b)) < 48
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 48;
	}

	/**
	 * Saves with the Save button. The export is a scaled piece of the screen: the first item, drawn
	 * in color, gives its scale and place; then every item and the photo must look the same in
	 * both.
	 */
	public static void assertSavedAsShown(FrameActivity activity, int color) throws Exception {
		FrameLayout items = items(activity);
		// Clears the selection so the screen copy shows no selected-state drawing.
		TextStickerManager.clearSelection(items);
		ViewGroup root = (ViewGroup) items.getParent();
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		View photo = null;
		// The photo view is found by its class simple name among the container's siblings; if none
		// matches, photo stays null.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getClass().getSimpleName().equals("FrameView")) {
				photo = root.getChildAt(i);
			}
		}
		// the photo's view, then the items over it, each where it is in the window
		for (View view : new View[] { photo, items }) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			view.draw(canvas);
			canvas.restore();
		}
		// Marks external storage as mounted before the save.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.button_save_pip_image).performClick();
		Intent saved = null;
		// Polls up to 200 times, 50 ms apart (about 10 s), for the started activity, because the
		// save may complete later. If none starts, saved stays null.
		for (int i = 0; i < 200 && saved == null; i++) {
			Thread.sleep(50);
			idle();
			saved = shadowOf(activity).getNextStartedActivity();
		}
		Bitmap file = BitmapFactory.decodeFile(saved.getStringExtra("imagePath"));
		int w = file.getWidth(), h = file.getHeight();
		int[] pixels = new int[w * h];
		file.getPixels(pixels, 0, w, 0, 0, w, h);
		// left and top start at the far side and right and bottom at 0, so the first match sets
		// all four.
		int left = w, right = 0, top = h, bottom = 0;
		// inner pixels only (4 px around match too): blends at other colours' edges are left out
		for (int i = 4 * w + 4; i < pixels.length - 4 * w - 4; i++) {
			if (same(pixels[i], color) && same(pixels[i - 4], color) && same(pixels[i + 4], color)
					&& same(pixels[i - 4 * w], color) && same(pixels[i + 4 * w], color)) {
				// A matching pixel lies at least 4 px inside the colour, so the box is widened 4
				// px back to the edge; for example, a match at column 104 gives left 100.
				left = Math.min(left, i % w - 4);
				right = Math.max(right, i % w + 4);
				top = Math.min(top, i / w - 4);
				bottom = Math.max(bottom, i / w + 4);
			}
		}
		// The first item fixes the mapping. scale is export pixels per window pixel, and (x0, y0)
		// is the window point at export (0, 0). For example, an export box 200 wide over a window
		// width of 100 gives scale 2; an export left of 40 with a window left of 150 gives x0 =
		// 150 − 20 = 130.
		RectF ref = bounds(items.getChildAt(0));
		float scale = (right + 1 - left) / ref.width(), x0 = ref.left - left / scale, y0 = ref.top - top / scale;
		RectF[] areas = new RectF[items.getChildCount() + 1];
		for (int i = 0; i < items.getChildCount(); i++) {
			areas[i] = bounds(items.getChildAt(i));
		}
		// The last area is the whole export mapped back into the window, so the photo is checked
		// as well as the items.
		areas[areas.length - 1] = new RectF(x0, y0, x0 + w / scale, y0 + h / scale);
		for (RectF r : areas) {
			int matches = 0;
			// Samples the centres of a 20x20 grid in each area. Samples falling outside the export
			// count as misses, and at least 361 of 400 must match.
			for (int i = 0; i < 400; i++) {
				float x = r.left + r.width() * (i % 20 + 0.5f) / 20, y = r.top + r.height() * (i / 20 + 0.5f) / 20;
				int fx = (int) ((x - x0) * scale), fy = (int) ((y - y0) * scale);
				if (fx >= 0 && fy >= 0 && fx < w && fy < h && same(screen.getPixel((int) x, (int) y), pixels[fy * w + fx])) {
					matches++;
				}
			}
			assertTrue(r + " matches " + matches, matches > 360);
		}
	}

}
