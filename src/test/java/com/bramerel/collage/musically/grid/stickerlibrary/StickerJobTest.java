/*
 * Robolectric tests of the sticker gallery and of text items on the canvas of FrameActivity,
 * started through CanvasHelper. Helpers open the gallery from the sticker button, pick grid cells,
 * switch categories in the navigation drawer and check the header count together with the
 * selection marks. The tests cover placing and dragging stickers and text, the limit of 12 picks
 * across categories (placed stickers included), the menu and back behaviour of the drawer, and the
 * gallery after the activity is recreated. idle() runs after each click so that fragment
 * transactions and posted work complete first.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.bounds;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.drag;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.idle;
import static com.bramerel.collage.musically.grid.canvas.CanvasHelper.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.CanvasHelper;
import com.bramerel.collage.musically.grid.canvas.TextItemView;
import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import dsa.love.photo.frames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerJobTest {

	ActivityController<FrameActivity> controller;
	FrameActivity activity;
	StickerGalleryFragment gallery;

	@Before
	public void start() throws Exception {
		// The controller is kept so that one test can recreate the activity.
		controller = CanvasHelper.start();
		activity = controller.get();
	}

	void openGallery() {
		activity.findViewById(R.id.button_pip_sticker).performClick();
		idle();
		// The gallery fragment is looked up by StickerManager.TAG after the click has been
		// processed.
		gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerManager.TAG);
	}

	void pick(int position) {
		// Passes the cell view, its position and the position again as the row id.
		gallery.gridView.performItemClick(gallery.gridView.getChildAt(position), position, position);
	}

	void category(int index) {
		// Drawer rows are offset by one from the category index.
		gallery.navDrawer.performItemClick(null, index + 1, 0);
		idle();
	}

	/**
	 * The header must read the count followed by the formatted "selected" text with 12 as its
	 * limit; marks[i] gives whether cell i shows its selection mark.
	 */
	void assertPicked(int count, boolean... marks) {
		assertEquals(count + String.format(activity.getString(R.string.sticker_items_selected), 12),
				gallery.headerText.getText().toString());
		for (int i = 0; i < marks.length; i++) {
			assertEquals(marks[i] ? View.VISIBLE : View.INVISIBLE,
					gallery.gridView.getChildAt(i).findViewById(R.id.image_view_item_selected).getVisibility());
		}
	}

	@Test
	public void pickedStickersAndTypedTextMoveAndAreSavedAsShown() throws Exception {
		openGallery();
		pick(0);
		pick(1);
		gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
		idle();
		FrameLayout items = items(activity);
		assertFalse(gallery.isVisible());
		// The two picks become two canvas children.
		assertEquals(2, items.getChildCount());
		RectF before = bounds(items.getChildAt(1));
		// Dragging from the centre of the second sticker moves it by (30, 20) to within 1 px.
		drag(activity, before.centerX(), before.centerY(), 30, 20);
		RectF after = bounds(items.getChildAt(1));
		assertEquals(before.left + 30, after.left, 1);
		assertEquals(before.top + 20, after.top, 1);

		activity.findViewById(R.id.button_pip_text).performClick();
		idle();
		((EditText) activity.findViewById(R.id.text_entry_field)).setText("Hi there");
		activity.findViewById(R.id.text_entry_ok).performClick();
		idle();
		// The typed text becomes the third child, after the two stickers.
		TextItemView text = (TextItemView) items.getChildAt(2);
		assertEquals("Hi there", text.getTextData().text);
		before = bounds(text);
		drag(activity, before.centerX(), before.centerY(), -20, -70);
		assertEquals(before.top - 70, bounds(text).top, 1);
		// Checks that the saved image matches what is shown, using the given colour.
		CanvasHelper.assertSavedAsShown(activity, 0xFF8B5A2B);
	}

	@Test
	public void picksToggleAcrossCategoriesUpToTwelveWithPlacedOnes() {
		openGallery();
		pick(0);
		pick(1);
		pick(0);
		// Picking cell 0 a second time unselects it, leaving only cell 1 picked.
		assertPicked(1, false, true);
		gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
		idle();
		openGallery();
		// the placed sticker counts; the grid shows no picks after OK
		assertPicked(1, false, false);
		// Categories 1 to 5 each add two picks, 1 + 10 = 11, and each category's first cell shows
		// the first preset of its group.
		for (int i = 1; i <= 5; i++) {
			category(i);
			assertEquals(StickerPresets.groups[i][0], gallery.gridAdapter.options[0].resId);
			pick(0);
			pick(1);
		}
		assertPicked(11, true, true);
		category(6);
		pick(0);
		// The twelfth pick is allowed without a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pick(1);
		// A thirteenth pick shows the limit dialog and is not marked, so the count stays at 12.
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(limit.isShowing());
		assertPicked(12, true, false);
		// Unpicking still works at the limit and lowers the count to 11.
		pick(0);
		assertPicked(11, false, false);
	}

	@Test
	public void menuClearsPicksInOpenDrawerOrOpensItAndBackCloses() {
		openGallery();
		// The drawer starts open when the gallery opens.
		assertTrue(gallery.drawerLayout.isDrawerOpen(Gravity.LEFT));
		pick(0);
		// With the drawer open, the menu button clears the current picks.
		gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
		idle();
		assertPicked(0, false);
		category(0);
		// Choosing a category closes the drawer; the menu button then opens it again.
		assertFalse(gallery.drawerLayout.isDrawerOpen(Gravity.LEFT));
		gallery.getView().findViewById(R.id.imb_fragment_sticker_menu).performClick();
		idle();
		assertTrue(gallery.drawerLayout.isDrawerOpen(Gravity.LEFT));
		// Back closes the whole gallery even while the drawer is open.
		activity.onBackPressed();
		assertFalse(gallery.isVisible());
	}

	@Test
	public void galleryKeepsWorkingAfterRecreation() {
		openGallery();
		// After recreation the old references are stale, so the activity and the fragment are
		// fetched again.
		controller.recreate();
		activity = controller.get();
		idle();
		gallery = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerManager.TAG);
		pick(0);
		gallery.getView().findViewById(R.id.sticker_gallery_ok).performClick();
		idle();
		// A pick confirmed after recreation is still placed as a StickerView.
		assertTrue(items(activity).getChildAt(0) instanceof StickerView);
	}

}
