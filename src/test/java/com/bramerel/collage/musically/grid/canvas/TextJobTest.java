/*
 * Tests text items in the editor through its buttons and window touches, using CanvasHelper. It
 * covers typing and confirming to add or update an item, tapping an item to edit its text, and
 * back closing the entry and then the editor. It also checks that items and an open entry survive
 * recreation, that two fingers scale and turn an item, and that dragging the photo carries a text
 * item with it.
 */
package com.bramerel.collage.musically.grid.canvas;

import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.bounds;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.drag;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.idle;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import dsa.love.photo.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextJobTest {

	ActivityController<FrameActivity> controller;
	FrameActivity activity;

	/**
	 * Each test starts a fresh editor on the checkered photo.
	 */
	@Before
	public void start() throws Exception {
		controller = CanvasHelper.start();
		activity = controller.get();
	}

	/**
	 * Fills the entry field and presses OK, then returns the container's last child, which for a
	 * new text is the item just added.
	 */
	TextItemView type(String text) {
		((EditText) activity.findViewById(R.id.text_entry_field)).setText(text);
		activity.findViewById(R.id.text_entry_ok).performClick();
		idle();
		return (TextItemView) items(activity).getChildAt(items(activity).getChildCount() - 1);
	}

	void openEntry() {
		activity.findViewById(R.id.button_pip_text).performClick();
		idle();
	}

	@Test
	public void tapOpensTextForEditingAndBackClosesEntryAndEditor() {
		openEntry();
		TextItemView text = type("Hello");
		RectF r = bounds(text);
		// A tap with no movement at the item's centre opens its text in the entry field.
		drag(activity, r.centerX(), r.centerY(), 0, 0);
		assertEquals("Hello", ((EditText) activity.findViewById(R.id.text_entry_field)).getText().toString());
		// Confirming while editing changes the tapped item instead of adding another.
		type("Bye");
		assertEquals(1, items(activity).getChildCount());
		assertEquals("Bye", text.getTextData().text);
		drag(activity, r.centerX(), r.centerY(), 0, 0);
		// Opens the entry over the item's editor; back closes the entry first and the editor on
		// the second press.
		openEntry();
		activity.onBackPressed();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextStickerManager.ENTRY_TAG));
		activity.onBackPressed();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(TextStickerManager.EDIT_TAG));
	}

	@Test
	public void textsAndOpenEntryAreKeptAcrossRecreation() {
		openEntry();
		RectF r = bounds(type("Keep"));
		// Moves the item by (25, 40) so its matrix differs from the one it started with.
		drag(activity, r.centerX(), r.centerY(), 25, 40);
		// Copied so the expected value cannot change with the live matrix.
		Matrix moved = new Matrix(((TextItemView) items(activity).getChildAt(0)).getData().getCanvasMatrix());
		// The entry is left open while the activity is recreated.
		openEntry();
		controller.recreate();
		activity = controller.get();
		idle();
		TextItemView kept = (TextItemView) items(activity).getChildAt(0);
		assertEquals("Keep", kept.getTextData().text);
		assertEquals(moved, kept.getData().getCanvasMatrix());
		// After recreation the entry still works and adds a second item.
		assertEquals("More", type("More").getTextData().text);
		assertEquals(2, items(activity).getChildCount());
	}

	@Test
	public void twoFingersScaleAndTurnTheItem() {
		openEntry();
		TextItemView text = type("Turn");
		RectF r = bounds(text);
		float x = r.centerX(), y = r.centerY();
		long t = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1, placed 20 px apart horizontally around the item's centre.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x - 10;
		at[0].y = at[1].y = y;
		at[1].x = x + 10;
		// Sends a down for the first finger, a pointer-down for the second (index 1 in the
		// action's pointer bits), then one move.
		for (int action : new int[] { MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE }) {
			if (action == MotionEvent.ACTION_MOVE) {
				// the second finger swings a quarter turn clockwise around the first at twice the distance
				at[1].x = x - 10;
				at[1].y = y + 40;
			}
			// The pointer count is 1 for the first down and 2 afterwards.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action,
					action == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		}
		float[] v = new float[9];
		text.getData().getCanvasMatrix().getValues(v);
		// Relative to the first finger at (x−10, y), the second goes from (20, 0) to (0, 40), so
		// the matrix gets scale 2 and a 90° turn. MSCALE_X = 2·cos 90° = 0 and MSKEW_X = −2·sin
		// 90° = −2.
		assertEquals(0, v[Matrix.MSCALE_X], 0.01);
		assertEquals(2, v[Matrix.MSKEW_X] * -1, 0.05);
	}

	@Test
	public void anchoredTextFollowsThePhoto() {
		openEntry();
		TextItemView text = type("Follow");
		RectF r = bounds(text);
		// Moves the text 60 px up so it is off the point where the next drag starts.
		drag(activity, r.centerX(), r.centerY(), 0, -60);
		r = bounds(text);
		// This drag starts 60 px below the text's new centre, on the photo, and the text must
		// shift by the same (20, 10).
		drag(activity, r.centerX(), r.centerY() + 60, 20, 10);
		assertEquals(r.left + 20, bounds(text).left, 1);
		assertEquals(r.top + 10, bounds(text).top, 1);
	}

}
