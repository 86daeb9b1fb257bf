/*
 * Keeps text items on a FrameLayout and runs the TextEntryFragment that creates or edits them.
 * openTextFragment and both restore methods call attach first, storing the activity, container and
 * fragment container id that every later step reads. Entering text either rewrites the
 * TextItemView at the fragment's edit index or adds a new one. saveInstanceState flattens each
 * text to a string plus 12 floats, and restoreInstanceState rebuilds the views from them.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Puts texts on the item container: the entry fragment adds one, a tap on a text opens the edit
 * fragment for it. Texts are kept across a recreation through the activity's saved state.
 */
public class TextStickerManager {

	static final String ENTRY_TAG = "text_entry_fragment", EDIT_TAG = "text_edit_fragment";
	static final String KEY_TEXT = "text", KEY_INDEX = "index", STATE_KEY = "text_items";
	// x, y, text size and the 9 matrix values of each text
	static final int VALUES = 12;

	FragmentActivity activity;
	FrameLayout container;
	int containerId;
	View.OnClickListener editListener = new EditClickListener();

	void attach(FragmentActivity activity, FrameLayout container, int containerId) {
		this.activity = activity;
		this.container = container;
		this.containerId = containerId;
	}

	public void openTextFragment(FragmentActivity activity, FrameLayout container, int containerId) {
		attach(activity, container, containerId);
		// The tag check stops a second entry fragment from being stacked when this is called
		// again.
		if (activity.getSupportFragmentManager().findFragmentByTag(ENTRY_TAG) == null) {
			addFragment(ENTRY_TAG, null);
		}
	}

	void addFragment(String tag, Bundle args) {
		// Entry and edit both use TextEntryFragment; only the tag and the arguments differ. The
		// manager is set on the instance, not in the arguments, so it is lost on recreation.
		TextEntryFragment fragment = new TextEntryFragment();
		fragment.manager = this;
		if (args != null) {
			fragment.setArguments(args);
		}
		// commitAllowingStateLoss does not throw after the activity has saved its state, but the
		// change may then be lost.
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
	}

	/** Hands the entry and edit fragments that survived a recreation to this manager. */
	public void restoreTextFragment(FragmentActivity activity, FrameLayout container, int containerId) {
		attach(activity, container, containerId);
		for (String tag : new String[] { ENTRY_TAG, EDIT_TAG }) {
			TextEntryFragment fragment = (TextEntryFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				fragment.manager = this;
			}
		}
	}

	public boolean closeTextFragment(FragmentActivity activity) {
		return removeFragment(activity, ENTRY_TAG);
	}

	public boolean closeEditFragment(FragmentActivity activity) {
		return removeFragment(activity, EDIT_TAG);
	}

	boolean removeFragment(FragmentActivity activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			return false;
		}
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		return true;
	}

	void onTextEntered(TextEntryFragment fragment, String text) {
		// The index is read before the fragment is removed. The fragment is removed even when the
		// text is then discarded.
		int index = fragment.getEditIndex();
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		// Whitespace-only text adds nothing; when editing, it leaves the old text unchanged.
		if (text.trim().length() == 0) {
			return;
		}
		// getChildAt returns null for -1 or any out-of-range index. So a new entry, or an index
		// that no longer points at a TextItemView, falls through to adding a new text.
		View child = container.getChildAt(index);
		if (child instanceof TextItemView) {
			((TextItemView) child).getTextData().text = text;
			child.invalidate();
		} else {
			// The new text is centred in the container at 32 dp; at density 2 that is 64 px.
			addText(new TextData(text, container.getWidth() / 2f, container.getHeight() / 2f,
					32 * container.getResources().getDisplayMetrics().density));
		}
	}

	void addText(TextData data) {
		TextItemView view = new TextItemView(activity, data);
		// A click, which is a tap without a drag as decided by CanvasItemView, opens the edit
		// fragment for this text.
		view.setOnClickListener(editListener);
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any edit fragment already open is closed first, so only one edits at a time.
			closeEditFragment(activity);
			Bundle args = new Bundle();
			args.putString(KEY_TEXT, ((TextItemView) v).getTextData().text);
			args.putInt(KEY_INDEX, container.indexOfChild(v));
			addFragment(EDIT_TAG, args);
		}

	}

	/** Unselects the selected item; false when none was selected. */
	public static boolean clearSelection(FrameLayout container) {
		boolean cleared = false;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.isSelected()) {
				child.setSelected(false);
				cleared = true;
			}
		}
		return cleared;
	}

	static StaticLayout layoutText(TextData data, int width) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(data.textSize);
		// The shadow radius is a sixteenth of the text size: 64 px text gets a 4 px black shadow.
		paint.setShadowLayer(data.textSize / 16, 0, 0, Color.BLACK);
		// The width is at least 1, so a layout can still be built while the view has width 0
		// before its first layout pass.
		return StaticLayout.Builder.obtain(data.text, 0, data.text.length(), paint, Math.max(width, 1))
				.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
	}

	/** Draws the text in its own coordinates, wrapped at width and centred on (x, y). */
	public static void drawText(Canvas canvas, TextData data, int width) {
		StaticLayout layout = layoutText(data, width);
		canvas.save();
		// getWidth() here is the wrap width, and lines are centred inside it, so shifting by half
		// of it centres them on x. With width 1080 and x 540 the shift is 0.
		canvas.translate(data.x - layout.getWidth() / 2f, data.y - layout.getHeight() / 2f);
		layout.draw(canvas);
		canvas.restore();
	}

	public void saveInstanceState(Bundle outState, FrameLayout container, String key) {
		if (container == null) {
			return;
		}
		ArrayList<String> texts = new ArrayList<String>();
		// Sized for every child, then trimmed at the end to 12 floats per text actually found.
		float[] values = new float[container.getChildCount() * VALUES];
		float[] matrix = new float[9];
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof TextItemView) {
				TextData data = ((TextItemView) container.getChildAt(i)).getTextData();
				// Slots are packed by the count of texts so far, not by child index, so non-text
				// children leave no gaps. Floats 0 to 2 hold x, y and size, and 3 to 11 hold the
				// matrix.
				int at = texts.size() * VALUES;
				values[at] = data.x;
				values[at + 1] = data.y;
				values[at + 2] = data.textSize;
				data.matrix.getValues(matrix);
				System.arraycopy(matrix, 0, values, at + 3, 9);
				texts.add(data.text);
			}
		}
		key = key == null ? STATE_KEY : key;
		outState.putStringArrayList(key, texts);
		outState.putFloatArray(key + "_values", Arrays.copyOf(values, texts.size() * VALUES));
	}

	public void restoreInstanceState(FragmentActivity activity, Bundle savedInstanceState, FrameLayout container, int containerId,
			String key) {
		// Attaches even when nothing was saved, so the manager can still open fragments
		// afterwards.
		attach(activity, container, containerId);
		key = key == null ? STATE_KEY : key;
		ArrayList<String> texts = savedInstanceState == null ? null : savedInstanceState.getStringArrayList(key);
		if (texts == null) {
			return;
		}
		float[] values = savedInstanceState.getFloatArray(key + "_values");
		for (int i = 0; i < texts.size(); i++) {
			int at = i * VALUES;
			// Rebuilt texts are appended after the container's current children, in saved order.
			TextData data = new TextData(texts.get(i), values[at], values[at + 1], values[at + 2]);
			data.matrix.setValues(Arrays.copyOfRange(values, at + 3, at + VALUES));
			addText(data);
		}
	}

}
