/*
 * Shows the sticker gallery fragment and becomes its selection listener, then places each picked
 * sticker as a StickerView over the item container. The gallery is looked up by TAG first, so
 * after a recreation the existing fragment is reused rather than added again. restoreStickers only
 * rebinds that fragment, without showing it. The number of StickerView children already placed is
 * passed to the gallery when it is opened, restored or cleared.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Opens the sticker gallery and puts the picked stickers on the item container.
 */
public class StickerManager implements StickerGalleryFragment.StickerSelectionListener {

	static final String TAG = "sticker_gallery_fragment";

	FragmentActivity activity;
	FrameLayout container;
	StickerGalleryFragment fragment;

	public void openStickerFragment(FragmentActivity activity, FrameLayout container, int containerId) {
		this.activity = activity;
		this.container = container;
		this.fragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
		if (this.fragment == null) {
			this.fragment = new StickerGalleryFragment();
			this.fragment.setListener(this);
			// commitAllowingStateLoss lets this run after the activity has saved its state, at the
			// cost that the change can be lost when the activity is restored.
			activity.getSupportFragmentManager().beginTransaction().add(containerId, this.fragment, TAG).commitAllowingStateLoss();
		} else {
			this.fragment.setListener(this);
			activity.getSupportFragmentManager().beginTransaction().show(this.fragment).commitAllowingStateLoss();
		}
		this.fragment.setExternalCount(countStickers());
	}

	/** Hides the gallery; false when it was not showing. */
	public boolean closeStickerFragment() {
		if (this.fragment == null || !this.fragment.isVisible()) {
			return false;
		}
		this.activity.getSupportFragmentManager().beginTransaction().hide(this.fragment).commitAllowingStateLoss();
		return true;
	}

	/** Hands a gallery that survived a recreation to this manager. */
	public void restoreStickers(FragmentActivity activity, FrameLayout container) {
		this.activity = activity;
		this.container = container;
		this.fragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
		if (this.fragment != null) {
			this.fragment.setListener(this);
			this.fragment.setExternalCount(countStickers());
		}
	}

	/**
	 * Only StickerView children are counted; other views in the container are skipped.
	 */
	int countStickers() {
		int count = 0;
		for (int i = 0; i < this.container.getChildCount(); i++) {
			if (this.container.getChildAt(i) instanceof StickerView) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onSelectionCleared() {
		this.fragment.gridAdapter.notifyDataSetChanged();
		this.fragment.setExternalCount(countStickers());
	}

	@Override
	public void onStickersSelected(StickerOption[] stickers) {
		// Hides the gallery before the stickers are added, then redraws the grid so its selection
		// marks follow the options' counts.
		closeStickerFragment();
		this.fragment.gridAdapter.notifyDataSetChanged();
		// Each sticker starts centred, the next ones a step further down and right.
		float step = 16 * this.container.getResources().getDisplayMetrics().density;
		for (int i = 0; i < stickers.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(this.container.getResources(), stickers[i].resId);
			StickerData data = new StickerData((this.container.getWidth() - bitmap.getWidth()) / 2f + i * step,
					(this.container.getHeight() - bitmap.getHeight()) / 2f + i * step);
			this.container.addView(new StickerView(this.activity, bitmap, data), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

}
