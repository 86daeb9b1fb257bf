/*
 * Builds the pattern picker: an icon list in imageAdapter and, for each icon after the first, a
 * detail adapter that is swapped into the shown RecyclerView when that icon is tapped. initPicker
 * must run first; it builds the icon list through PatternRepository and then calls buildAdapters,
 * whose adapters list is indexed by icon position minus one. Taps in a detail adapter decode the
 * chosen image and hand it to PickerCallback. Separately, onActivityResult feeds a PatternLoader
 * whose listener decodes a scaled copy of the picked file into currentBitmap and passes it to
 * onBitmapReady.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.bramerel.collage.musically.grid.collage.ImageUtils;
import com.bramerel.collage.musically.grid.image.BitmapDecoder;
import com.bramerel.collage.musically.grid.image.PatternLoader;

import java.util.ArrayList;

public class PatternGridManager {

    /**
     * Forwards a tap position to callback.onPositionChanged; buildAdapters gives it to the first
     * entry of adapters.
     */
    class ProxySelectionListener implements ImageGridAdapter.SelectionListener {

        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                callback.onPositionChanged(position);
            }
        }

        @Override
        public void onItemSelected(GridItem gridItem) {

        }

    }

    /**
     * Forwards positions the same way as ProxySelectionListener; initPicker gives it to the
     * adapter first placed in the RecyclerView.
     */
    class ForwardingSelectionListener implements ImageGridAdapter.SelectionListener {
        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                callback.onPositionChanged(position);
            }
        }

        @Override
        public void onItemSelected(GridItem gridItem) {

        }
    }

    /**
     * Listener of imageAdapter; turns an icon tap into the matching detail list or a clear.
     */
    class NavigationSelectionListener implements ImageGridAdapter.SelectionListener {
        @Override
        public void onPositionSelected(int position) {
            if (callback != null) {
                callback.onLoadingStarted();
                // Icon 0 means no pattern: the callback gets position -1 and a null bitmap, and no
                // detail list is shown.
                if (position == 0) {
                    callback.onBitmapSelected(-1, null);
                } else if (position != 0 && adapters != null && !adapters.isEmpty()) {
                    // Icon p shows adapters[p - 1], so icon 1 maps to index 0, the
                    // PatternIconAdapter built first in buildAdapters.
                    int offset = position - 1;
                    // A new adapter is set and its selection cleared. When the same adapter is
                    // already shown, notifyDataSetChanged() is called so the cleared highlight is redrawn.
                    if (adapters.get(offset) != recyclerView.getAdapter()) {
                        recyclerView.setAdapter(adapters.get(offset));
                        adapters.get(offset).clearSelection();
                    } else {
                        adapters.get(offset).clearSelection();
                        adapters.get(offset).notifyDataSetChanged();
                    }
                    // The container is made visible only for a non-zero icon while adapters has
                    // entries; it is never hidden here.
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onItemSelected(GridItem gridItem) {

        }
    }

    PatternLoader loader;
    Activity activity;
    PickerCallback callback;
    RecyclerView recyclerView;
    LinearLayout container;
    public ImageGridAdapter imageAdapter;
    /**
     * Static, so every instance shares it, and each new manager replaces it with an empty list.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Order must match imageAdapter's icons from index 1 on; buildAdapters keeps that order.
     */
    ArrayList<BaseGridAdapter> adapters = new ArrayList<BaseGridAdapter>();
    /**
     * Owned here: the next loadScaledBitmap call recycles it, so views must stop drawing it once a
     * new image is picked.
     */
    public Bitmap currentBitmap;

    public static interface PickerCallback {
        public void onLoadingStarted();

        public void onPositionChanged(int position);

        public void onBitmapSelected(int position, Bitmap bitmap);

        public void onBitmapReady(Bitmap bitmap);
    }

    public PatternGridManager(FragmentActivity activity, PickerCallback callback,
                              LinearLayout container, RecyclerView recyclerView, int defaultColor, int selectedColor) {
        this.callback = callback;
        this.container = container;
        this.recyclerView = recyclerView;
        // The two color arguments are not kept; initPicker receives them again.
        selectedPaths = new ArrayList<String>();

        this.activity = activity;
    }

    /**
     * Returns true only when the fragment tagged PatternDetailFragmentTAG was found visible and
     * removed; commitAllowingStateLoss lets the removal proceed even after the activity has saved
     * its state.
     */
    public static boolean closePatternDetail(FragmentActivity fragmentActivity) {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        PatternStorage detailFragment = (PatternStorage) fm
                .findFragmentByTag("PatternDetailFragmentTAG");

        boolean shouldHide = false;
        if (detailFragment != null) {
            if (detailFragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(detailFragment);
                ft.commitAllowingStateLoss();
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    class PickedImageListener implements PatternLoader.LoadListener {
        @Override
        public void onImageLoaded() {
            // 800 is the fallback when no activity is held; with an activity, ImageUtils supplies
            // the limit.
            int size = 800;
            if (activity != null) {
                size = ImageUtils.getMaxImageSize(
                        activity, 1, 800.0f);
            }
            Bitmap scaledBitmap = loadScaledBitmap(loader.filePath, size);
            if (scaledBitmap != null)
                callback.onBitmapReady(scaledBitmap);
        }
    }

    private Bitmap loadScaledBitmap(String path, int maxSize) {
        // The previous bitmap is recycled before the new one is decoded.
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }

        // Decodes against half the limit, so a limit of 800 asks BitmapDecoder for 400.
        Bitmap bitmap = BitmapDecoder.decodeScaled(path, maxSize / 2);
        if (bitmap == null) {
            return null;
        } else {
            currentBitmap = bitmap;

        }
        return currentBitmap;
    }

    PatternLoader.LoadListener pickedImageListener = new PickedImageListener();

    /**
     * Does nothing without an activity, leaving loader null.
     */
    public void startLoader() {
        if (activity != null) {
            loader = new PatternLoader(activity);
            loader.setListener(pickedImageListener);
        }
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The loader is created lazily on the first OK result; other result codes are ignored.
            if (loader == null) {
                startLoader();
            }
            loader.handleResult(data);
        }
    }

    /**
     * Must run before any tap reaches NavigationSelectionListener, since it fills adapters. The
     * icon adapter is built non-selectable and without center crop, so taps arrive as positions
     * and no icon stays highlighted.
     */
    public void initPicker(FragmentActivity activity, int defaultColor, int selectedColor) {
        imageAdapter = new ImageGridAdapter(PatternRepository.buildPatternList(activity), new NavigationSelectionListener(), defaultColor, selectedColor,
                false, false);
        for (int i = 0; i < imageAdapter.items.size(); i++) {
            if (imageAdapter.items.get(i).isFile) {
            }
        }
        // Without this, selectedPosition would stay 0 and, because the adapter is non-selectable,
        // icon 0 would be painted selectedColor permanently.
        imageAdapter.clearSelection();
        // This instance is not the one stored at adapters[0], so the first tap on icon 1 still
        // goes through the setAdapter branch.
        recyclerView.setAdapter(new PatternIconAdapter(new ForwardingSelectionListener(), defaultColor, selectedColor));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        buildAdapters(activity, defaultColor, selectedColor);
    }

    private void buildAdapters(Activity activity, int defaultColor, int selectedColor) {
        // count is the number of built-in pattern groups, six in the shown table.
        int count = PatternRepository.patternIds.length;
        adapters.clear();
        // Index 0 pairs with icon 1, the second fixed icon.
        adapters.add(new PatternIconAdapter(new ProxySelectionListener(), defaultColor, selectedColor));
        int size = imageAdapter.items.size();
        // Downloaded icons come before the built-in group icons in imageAdapter, so their adapters
        // are added first to keep the same order; with two downloaded folders, icons 2 and 3 map
        // to adapters 1 and 2.
        for (int i = 0; i < size; i++) {
            if (imageAdapter.items.get(i).isFile) {
                // A downloaded folder with no usable images still adds an (empty) adapter, so every
                // later index stays in step with its icon.
                ArrayList<GridItem> results = PatternRepository.listPatternsInDirectory(imageAdapter.items.get(i).filePath);
                if (results == null) {
                    continue;
                } else {
                    adapters.add(new ImageGridAdapter(results, new ImageGridAdapter.SelectionListener() {

                        @Override
                        public void onPositionSelected(int position) {
                        }

                        @Override
                        public void onItemSelected(GridItem item) {
                            // Built with centerCrop true, so taps arrive here; the image is
                            // decoded at full size on each tap and reported with position 0.
                            if (callback != null) {
                                Bitmap bitmap = null;
                                if (item.isFile) {
                                    bitmap = BitmapFactory.decodeFile(item.filePath);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), item.resourceId);
                                }
                                callback.onBitmapSelected(0, bitmap);
                            }
                        }
                    }, defaultColor, selectedColor, true, true));
                }
            }
        }
        // Each built-in group becomes an adapter of resource items, in the same order as iconIds
        // from index 2.
        for (int i = 0; i < count; i++) {
            ArrayList<GridItem> items = new ArrayList<GridItem>();
            for (int id : PatternRepository.patternIds[i]) {
                items.add(new GridItem(id));
            }
            adapters.add(new ImageGridAdapter(items, new ImageGridAdapter.SelectionListener() {

                @Override
                public void onPositionSelected(int position) {
                }

                @Override
                public void onItemSelected(GridItem item) {
                    Bitmap bitmap = null;
                    if (item.isFile) {
                        bitmap = BitmapFactory.decodeFile(item.filePath);
                    } else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), item.resourceId);
                    }
                    callback.onBitmapSelected(0, bitmap);
                }
            }, defaultColor, selectedColor, true, true));
        }
        // Icons are the fixed two plus one for each adapter after the first, so a match means
        // items.size() == adapters.size() + 1; two downloaded folders give 10 icons and 9
        // adapters. On a mismatch the icon list is rebuilt from storage.
        if (imageAdapter.items.size() != adapters.size() + 1) {
            imageAdapter.setItems(PatternRepository.buildPatternList(activity));
        }

    }

}
