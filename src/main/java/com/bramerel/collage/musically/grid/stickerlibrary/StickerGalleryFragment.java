/*
 * Shows stickers in a grid, with a side drawer for picking categories, and lets the user toggle
 * stickers up to a limit that includes stickers counted outside this fragment. Android calls
 * onAttach first, which stores the context. onCreateView then inflates the views and builds the
 * drawer items. onActivityCreated builds the sticker groups and the grid and opens the drawer
 * after a short delay. Each StickerOption's count and the selectedStickers list are changed
 * together, so a count of 1 means the option is in the list. The OK button clears both and hands
 * the chosen stickers to the listener, or hides the fragment when no listener is set.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.stickerpack.StickerRepository;

import dsa.love.photo.frames.R;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Static, so it is shared by every instance; it indexes stickerGroups, and the matching drawer
	 * row is one higher because of the list header.
	 */
	public static int defaultCategory = 0;

	GridView gridView;
	StickerGridAdapter gridAdapter;

	/**
	 * Pack groups come first, then the preset groups; each inner array is one category's grid
	 * contents.
	 */
	StickerOption[][] stickerGroups;

	Context context;
	StickerItem[] navItems;

	TextView headerText;
	Animation showAnimation;
	Animation hideAnimation;
	ImageView toggleButton;
	Activity activity;
	View progressView;
	ListView navDrawer;
	DrawerLayout drawerLayout;
	/**
	 * While above zero, the OK button does not deliver the selection, and the delayed hide
	 * runnable hides the fragment.
	 */
	int pendingLoads = 0;
	/**
	 * After the first drawer click this holds ListView positions, which are the group index plus
	 * one.
	 */
	int currentCategory = defaultCategory;
	/**
	 * On-screen x of the toggle button's right edge; 0 until the button has been measured.
	 */
	int drawerOffset = 0;
	private LinearLayout contentLayout;

	StickerSelectionListener listener;

	/**
	 * Includes externalCount, so stickers already placed elsewhere use up the same limit.
	 */
	final int maxSelection = 12;

	StickerGalleryFragment fragment = this;

	float drawerTranslation = 0;

	View.OnClickListener menuClickListener = new MenuClickListener();
	
	List<StickerOption> selectedStickers = new ArrayList<StickerOption>();
	/**
	 * Count of stickers chosen outside this fragment, added to the local selection for the header
	 * and the limit check.
	 */
	int externalCount = 0;

	/**
	 * Copies groups[0..end-start) into stickerGroups[start..end), wrapping each id in a
	 * StickerOption. For example, with 2 pack groups, presets fill slots 2 and up. A null groups
	 * array leaves the slots untouched.
	 */
	private void fillStickerGroups(int start, int end, int[][] groups) {
		if (groups != null) {
			for (int groupIdx = 0, groupsIdx = start; groupsIdx < end; groupIdx++, groupsIdx++) {
				int stickerCount = groups[groupIdx].length;
				this.stickerGroups[groupsIdx] = new StickerOption[stickerCount];
				for (int stickerIdx = 0; stickerIdx < stickerCount; stickerIdx++) {
					this.stickerGroups[groupsIdx][stickerIdx] = new StickerOption(groups[groupIdx][stickerIdx]);
				}
			}
		}
	}

	/**
	 * Needs getView(), so it must run after onCreateView; the grid starts on the defaultCategory
	 * group.
	 */
	private void initGrid() {
		this.gridView = this.getView().findViewById(dsa.love.photo.frames.R.id.gridView);

		if (this.stickerGroups == null) {
			this.loadStickerGroups();
		}

		this.gridAdapter = new StickerGridAdapter(this.context, this.stickerGroups[defaultCategory], this.gridView);
		this.gridView.setAdapter(this.gridAdapter);

		this.gridView.setOnItemClickListener(this);
	}

	/**
	 * A null result from the repository means zero pack groups, so only the presets are filled,
	 * starting at index 0.
	 */
	private void loadStickerGroups() {
		int[][] ids = StickerRepository.loadStickerIdGroups();
		int presetGroupCount = StickerPresets.groups.length;
		int packGroupCount = ids == null ? 0 : ids.length;
		this.stickerGroups = new StickerOption[presetGroupCount + packGroupCount][];
		this.fillStickerGroups(0, packGroupCount, ids);
		this.fillStickerGroups(packGroupCount, packGroupCount + presetGroupCount,
				StickerPresets.groups);
	}

	/**
	 * The menu button works in two steps. While the drawer is closed it opens the drawer. While
	 * the drawer is open it zeroes every count, empties the selection and notifies the listener.
	 */
	public void resetSelection() {
		if (this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			int len = this.stickerGroups.length;
			for (int i = 0; i < len; i++) {
				int len2 = this.stickerGroups[i].length;
				for (int j = 0; j < len2; j++) {
					this.stickerGroups[i][j].count = 0;
				}
			}
			selectedStickers.clear();
			this.listener.onSelectionCleared();
		} else {
			this.drawerLayout.openDrawer(this.navDrawer);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(dsa.love.photo.frames.R.layout.sticker_fragment_gallery, container, false);

		this.progressView = view.findViewById(dsa.love.photo.frames.R.id.progress_download);
		if (this.progressView != null) {
			this.progressView.setVisibility(View.INVISIBLE);
		}

		this.headerText = view.findViewById(dsa.love.photo.frames.R.id.textView_header);
		// Formats the header with the limit before any item has been tapped.
		this.headerText.setText(String.format(this.getString(dsa.love.photo.frames.R.string.sticker_items_selected_zero),
				this.maxSelection));

		ImageButton menuButton = view.findViewById(dsa.love.photo.frames.R.id.imb_fragment_sticker_menu);
		menuButton.setOnClickListener(menuClickListener);

		ImageButton okButton = view.findViewById(dsa.love.photo.frames.R.id.sticker_gallery_ok);
		contentLayout = view.findViewById(dsa.love.photo.frames.R.id.grid_content_layout);
		if ("LovePhotoEditor".equals("FontStudioOverlay")) {
			contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
		}
		okButton.setOnClickListener(menuClickListener);

		this.toggleButton = view.findViewById(dsa.love.photo.frames.R.id.toggle_button);
		this.showAnimation = AnimationUtils.loadAnimation(this.getActivity(), dsa.love.photo.frames.R.anim.slide_in_left_galler_toggle);
		this.hideAnimation = AnimationUtils.loadAnimation(this.getActivity(), dsa.love.photo.frames.R.anim.slide_out_left_gallery_toggle);

		this.showAnimation.setFillAfter(true);
		this.hideAnimation.setFillAfter(true);
		this.toggleButton.setOnTouchListener(new DrawerTouchListener());
		// Posted so the offset is measured after layout, when the button's width and screen
		// position are known.
		this.toggleButton.post(new ToggleButtonRunnable());

		this.loadNavItems();
		StickerNavAdapter navAdapter = new StickerNavAdapter(this.getActivity(), this.navItems);

		this.drawerLayout = view.findViewById(dsa.love.photo.frames.R.id.layout_gallery_fragment_drawer);
		this.navDrawer = view.findViewById(dsa.love.photo.frames.R.id.sticker_nav_drawer);
		// The header is added as not selectable, which shifts every adapter row to position index
		// + 1.
		this.navDrawer.addHeaderView(inflater.inflate(dsa.love.photo.frames.R.layout.layout_sticker_header, null, false), null,
				false);

		this.navDrawer.setAdapter(navAdapter);

		// Adds 1 to skip the header row.
		this.navDrawer.setItemChecked(defaultCategory + 1,true);

		this.navDrawer.setOnItemClickListener(new NavItemClickListener());

		this.drawerLayout.setDrawerListener(new DrawerSlideListener());

		return view;
	}

	class DrawerSlideListener extends DrawerLayout.SimpleDrawerListener {

		@SuppressLint("NewApi")
		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
		}

		// moves the toggle button along with the sliding drawer
		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Measures again here if the posted measurement ran before the button had a size.
			if (StickerGalleryFragment.this.drawerOffset <= 0) {
				computeDrawerOffset();
			}
			// Example: with an offset of 120 and a slide of 0.5, the button moves to x = -60;
			// fully open, it sits at -120, just off the left edge.
			StickerGalleryFragment.this.drawerTranslation = -slideOffset
					* StickerGalleryFragment.this.drawerOffset;
			// View.setX exists only from API 11, so on older versions the button stays put.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				StickerGalleryFragment.this.toggleButton.setX(StickerGalleryFragment.this.drawerTranslation);
			}
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			if (newState == DrawerLayout.STATE_SETTLING && !StickerGalleryFragment.this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			}
		}

	}

	class DrawerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event opens the drawer and is consumed, so the button never gets a
			// normal click.
			StickerGalleryFragment.this.drawerLayout.openDrawer(StickerGalleryFragment.this.navDrawer);
			return true;
		}

	}

	class ToggleButtonRunnable implements Runnable {

		@Override
		public void run() {
			StickerGalleryFragment.this.computeDrawerOffset();
		}

	}

	/**
	 * Adds the left screen x and the width to give the right edge; the drawer slide uses this as
	 * the distance needed to hide the button.
	 */
	void computeDrawerOffset() {
		int location[] = new int[2];
		this.toggleButton.getLocationOnScreen(location);
		int width = this.toggleButton.getWidth();
		this.drawerOffset = location[0] + width;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields hold the attached activity; later code uses context for resources and
		// dialogs.
		this.context = this.getActivity();
		this.activity = this.getActivity();
	}

	public void setListener(StickerSelectionListener listener) {
		this.listener = listener;
	}

	class NavItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			StickerGalleryFragment.this.drawerLayout.closeDrawer(StickerGalleryFragment.this.navDrawer);
			if ("LovePhotoEditor".equals("FontStudioOverlay")) {
				if (position == 1) {
					contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
				} else {
					contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));
				}
			}
			// Re-selecting the current category skips the reload, so the grid keeps its scroll
			// position.
			if (StickerGalleryFragment.this.currentCategory != position) {
				if (StickerGalleryFragment.this.stickerGroups == null) {
					StickerGalleryFragment.this.loadStickerGroups();
				}
				// position 0 is the list header
				StickerGalleryFragment.this.gridAdapter.setStickers(StickerGalleryFragment.this.stickerGroups[position - 1]);
				StickerGalleryFragment.this.gridView.smoothScrollToPosition(0);
				StickerGalleryFragment.this.gridAdapter.notifyDataSetChanged();
			}
			StickerGalleryFragment.this.currentCategory = position;
		}

	}

	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == dsa.love.photo.frames.R.id.imb_fragment_sticker_menu) {
				StickerGalleryFragment.this.resetSelection();
			}

			if (id == dsa.love.photo.frames.R.id.sticker_gallery_ok) {
				// Queued before anything else, so even after the selection is delivered the
				// fragment is checked again 30 seconds later.
				new Handler().postDelayed(new DelayedHideRunnable(), 30000);
				// Clears the counts in every group, not just the one on screen, so all selection
				// marks reset.
				int len = StickerGalleryFragment.this.stickerGroups.length;

				for (int i = 0; i < len; i++) {
					int len2 = StickerGalleryFragment.this.stickerGroups[i].length;
					for (int j = 0; j < len2; j++) {
						StickerGalleryFragment.this.stickerGroups[i][j].count = 0;
					}
				}
				// The selection is copied into an array before the list is cleared, so the
				// listener gets a snapshot.
				int size = StickerGalleryFragment.this.selectedStickers.size();
				StickerOption[] stickers = new StickerOption[size];
				for (int i = 0; i < size; i++) {
					stickers[i] = StickerGalleryFragment.this.selectedStickers.get(i);
				}
				StickerGalleryFragment.this.selectedStickers.clear();
				if (StickerGalleryFragment.this.listener == null) {
					((FragmentActivity) StickerGalleryFragment.this.getActivity()).getSupportFragmentManager().beginTransaction()
							.hide(StickerGalleryFragment.this.fragment).commitAllowingStateLoss();
				} else {
					for (int i = 0; i < stickers.length; i++) {
						if (stickers[i].premium) {
						}
					}

					// While loads are pending, the selection is not delivered here, and the
					// stickers array is dropped.
					if (StickerGalleryFragment.this.pendingLoads <= 0) {
						if (StickerGalleryFragment.this.progressView != null) {
							StickerGalleryFragment.this.progressView.setVisibility(View.INVISIBLE);
						}
						if (StickerGalleryFragment.this.listener != null) {
							StickerGalleryFragment.this.listener.onStickersSelected(stickers);
						} else {
							((FragmentActivity) StickerGalleryFragment.this.getActivity()).getSupportFragmentManager().beginTransaction()
									.hide(StickerGalleryFragment.this.fragment).commitAllowingStateLoss();
						}
					}
				}
			}
		}

		/**
		 * After the delay this acts only if loads are still pending. It checks getActivity because
		 * the fragment may have been detached by then.
		 */
		class DelayedHideRunnable implements Runnable {
			@Override
			public void run() {
				if (StickerGalleryFragment.this.pendingLoads > 0) {
					if (StickerGalleryFragment.this.progressView != null) {
						StickerGalleryFragment.this.progressView.setVisibility(View.INVISIBLE);
					}
					if (StickerGalleryFragment.this.getActivity() != null) {
						((FragmentActivity) StickerGalleryFragment.this.getActivity()).getSupportFragmentManager().beginTransaction()
								.hide(StickerGalleryFragment.this.fragment).commitAllowingStateLoss();
					}
				}
			}
		}
	}


	public interface StickerSelectionListener {
		public void onSelectionCleared();

		public void onStickersSelected(StickerOption[] stickers);
	}

	/**
	 * Builds the list only once. Sticker packs come first, then 11 fixed categories with ids 101
	 * to 111. Row p of the drawer then shows stickerGroups[p - 1], so entry i here goes with group
	 * i.
	 */
	void loadNavItems() {
		if (this.navItems == null) {
			StickerItem[] stickerPacks = StickerRepository.loadStickerItems(this.context);
			int startingPoint;
			if (stickerPacks != null) {
				startingPoint = stickerPacks.length;
				this.navItems = new StickerItem[11 + startingPoint];
				for (int i = 0; i < stickerPacks.length; i++) {
					this.navItems[i] = stickerPacks[i];

				}
			} else {
				startingPoint = 0;
				this.navItems = new StickerItem[11];
			}

			this.navItems[startingPoint + 0] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_accessory),
					dsa.love.photo.frames.R.drawable.list_accessory, 101);
			this.navItems[startingPoint + 1] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_cat_face),
					dsa.love.photo.frames.R.drawable.list_cat_face_44, 102);
			this.navItems[startingPoint + 2] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_dog_face),
					dsa.love.photo.frames.R.drawable.list_dog_face, 103);
			this.navItems[startingPoint + 3] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_emoji),
					dsa.love.photo.frames.R.drawable.list_emoji, 104);
			this.navItems[startingPoint + 4] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_monster),
					dsa.love.photo.frames.R.drawable.list_monster, 105);
			this.navItems[startingPoint + 5] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_glasses),
					dsa.love.photo.frames.R.drawable.list_glasses, 106);
			this.navItems[startingPoint + 6] = new StickerItem(this.context.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_hat),
					dsa.love.photo.frames.R.drawable.list_hat_18, 107);
			this.navItems[startingPoint + 7] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_flower_crown),
					dsa.love.photo.frames.R.drawable.list_flower_crown_17, 108);
			this.navItems[startingPoint + 8] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_rainbow),
					dsa.love.photo.frames.R.drawable.list_rainbow_05, 109);
			this.navItems[startingPoint + 9] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_text),
					dsa.love.photo.frames.R.drawable.list_text_04, 110);
			this.navItems[startingPoint + 10] = new StickerItem(this.context
					.getString(dsa.love.photo.frames.R.string.sticker_navigation_name_list_others),
					dsa.love.photo.frames.R.drawable.list_other_48, 111);

			// When there are no packs, the text, monster and emoji categories get the new badge.
			if (stickerPacks == null) {
				this.navItems[startingPoint + 9].isNew = true;
				this.navItems[startingPoint + 4].isNew = true;
				this.navItems[startingPoint + 3].isNew = true;
			}
		}
	}

	void onViewsReady() {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the fragment becomes hidden, the grid is redrawn so the selection marks match the
		// current counts; gridView is null until initGrid has run.
		if (this.gridView != null && !isVisibleToUser) {
			this.gridAdapter.notifyDataSetChanged();
			this.gridView.invalidateViews();
		}
	}

	public void setExternalCount(int count) {
		this.externalCount = count;
		if (this.headerText != null) {
			// Example: 3 external and 2 local stickers give "5" followed by the formatted text
			// with the limit.
			this.headerText.setText((this.externalCount + this.selectedStickers.size())
					+ String.format(this.getString(dsa.love.photo.frames.R.string.sticker_items_selected), this.maxSelection));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.initGrid();
		this.onViewsReady();

		if (this.drawerLayout != null) {
			// The 600 ms delay lets layout finish before the drawer slides open.
			this.drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
		}
	}

	class OpenDrawerRunnable implements Runnable {

		@Override
		public void run() {
			StickerGalleryFragment.this.drawerLayout.openDrawer(StickerGalleryFragment.this.navDrawer);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only adding is blocked at the limit: an already selected sticker can still be
		// deselected. Example: 10 external plus 2 local reaches 12.
		if (this.externalCount + this.selectedStickers.size() >= this.maxSelection
				&& this.gridAdapter.options[position].count == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage(String.format(this.getString(dsa.love.photo.frames.R.string.sticker_choose_limit), this.maxSelection));
			builder.setPositiveButton("OK", new NoOpDialogListener());
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {

			// Count works as a 0/1 toggle.
			if (this.gridAdapter.options[position].count == 0) {
				this.gridAdapter.options[position].count++;
			} else {
				this.gridAdapter.options[position].count = 0;
			}

			// Only the tapped cell's check mark is changed here; other cells update when the
			// adapter redraws.
			ImageView imageView = view.findViewById(dsa.love.photo.frames.R.id.image_view_item_selected);

			if (imageView.getVisibility() == View.INVISIBLE && this.gridAdapter.options[position].count == 1) {
				imageView.setVisibility(View.VISIBLE);
			}

			if (imageView.getVisibility() == View.VISIBLE && this.gridAdapter.options[position].count == 0) {
				imageView.setVisibility(View.INVISIBLE);
			}

			StickerOption clickedSticker = this.gridAdapter.options[position];

			if (this.gridAdapter.options[position].count != 1) {
				for (int i = 0; i < this.selectedStickers.size(); i++) {
					// Matches by reference, so only this exact option object is removed.
					if (this.selectedStickers.get(i) == clickedSticker) {
						this.selectedStickers.remove(i);
						break;
					}
				}
			} else {
				this.selectedStickers.add(this.gridAdapter.options[position]);
			}

			this.headerText.setText((this.externalCount + this.selectedStickers.size())
					+ String.format(this.getString(dsa.love.photo.frames.R.string.sticker_items_selected), this.maxSelection));

		}
	}

	class NoOpDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An AlertDialog button closes the dialog by itself, so nothing more is needed.
			return;
		}

	}

}
