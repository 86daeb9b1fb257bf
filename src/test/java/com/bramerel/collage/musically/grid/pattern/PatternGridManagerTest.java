/*
 * Robolectric tests of PatternGridManager. Each test builds the icon strip and the detail
 * container inside a plain FragmentActivity, then taps rows. A recording callback appends one
 * string per event to events and keeps the last bitmap it received in picked, so assertions can
 * check both the order of events and the pixels. Downloaded pattern folders are written as small
 * solid-colour PNGs before start(), so the manager sees them when it builds its icon list. The
 * tests also cover onActivityResult and closePatternDetail.
 */
package com.bramerel.collage.musically.grid.pattern;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import dsa.love.photo.frames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternGridManagerTest {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * The icon strip and the detail grid; only detail gets a layout manager in start().
     */
    RecyclerView icons = new RecyclerView(activity, null), detail = new RecyclerView(activity, null);
    LinearLayout container = new LinearLayout(activity);
    /**
     * Each callback appends one entry ("colour n", "pattern n" or "ready"), so tests can assert by
     * index on the order of events.
     */
    ArrayList<String> events = new ArrayList<>();
    Bitmap picked;
    PatternGridManager manager;

    void start() {
        // The container needs a real id because a test adds a fragment to container.getId().
        container.setId(View.generateViewId());
        container.setVisibility(View.GONE);
        container.addView(detail);
        LinearLayout root = new LinearLayout(activity);
        root.addView(icons);
        root.addView(container);
        activity.setContentView(root);
        detail.setLayoutManager(new GridLayoutManager(activity, 4));
        // onLoadingStarted records nothing, so events holds only results.
        manager = new PatternGridManager(activity, new PatternGridManager.PickerCallback() {
            public void onLoadingStarted() {
            }

            public void onPositionChanged(int position) {
                events.add("colour " + position);
            }

            public void onBitmapSelected(int position, Bitmap bitmap) {
                events.add("pattern " + position);
                picked = bitmap;
            }

            public void onBitmapReady(Bitmap bitmap) {
                events.add("ready");
                picked = bitmap;
            }
        }, container, detail, 0xFFFFFFFF, 0xFFFF0000);
        manager.initPicker(activity, 0xFFFFFFFF, 0xFFFF0000);
        icons.setAdapter(manager.imageAdapter);
    }

    static void tap(RecyclerView view, int position) {
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Writes an 8x8 PNG filled with a single colour, creating any missing parent directories, so
     * that any pixel read from the decoded image identifies the file.
     */
    static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Gives each file a colour made from its name's hashCode with the alpha byte forced to FF, so
     * a picked bitmap can be matched to its file name; 0xFF000000 | h keeps the low 24 bits of h
     * as RGB.
     */
    static File folder(Context context, String name, String... files) throws Exception {
        File dir = PatternStorage.getDirectory(context, name);
        for (String file : files) {
            png(new File(dir, file), 0xFF000000 | file.hashCode());
        }
        return dir;
    }

    @Test
    public void iconsClearPickColourAndPickBuiltInPatterns() {
        start();
        // With no downloaded folders the strip has 2 fixed icons plus 6 built-in groups.
        assertEquals(8, manager.imageAdapter.getItemCount());
        tap(icons, 0);
        // The clear icon reports position -1 with a null bitmap.
        assertEquals("pattern -1", events.get(0));
        assertNull(picked);

        tap(icons, 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(detail.getAdapter() instanceof PatternIconAdapter);
        tap(detail, 3);
        assertEquals("colour 3", events.get(1));

        tap(icons, 2);
        // With nothing downloaded, icon 2 is the first built-in group, which has 16 patterns; icon
        // 7 is the sixth group, which has 12.
        assertEquals(16, detail.getAdapter().getItemCount());
        tap(icons, 7);
        assertEquals(12, detail.getAdapter().getItemCount());
        tap(detail, 11);
        // Tapping detail index 11 reports position 0 rather than 11; the bitmap is checked against
        // the twelfth resource of group 6.
        assertEquals("pattern 0", events.get(2));
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern_g6_12);
        assertEquals(expected.getPixel(0, 0), picked.getPixel(0, 0));
    }

    @Test
    public void downloadedFoldersListSortedAndEachIconOpensItsOwnPatterns() throws Exception {
        folder(activity, "b", "pattern_icon.png", "p1.png", "p2.png");
        File a = folder(activity, "a", "pattern_icon.png", "p.jpg", "icon_small.png");
        new File(a, "notes.txt").createNewFile();
        folder(activity, "c", "pattern_icon.png");
        folder(activity, "d", "pattern_icon.png", "readme.txt");
        start();

        ArrayList<GridItem> items = manager.imageAdapter.items;
        // Two fixed icons, three downloaded folders and six groups: folder c holds only its icon
        // and is left out, while d is listed.
        assertEquals(2 + 3 + 6, items.size());
        // Folders are listed sorted by name even though b was written first.
        assertTrue(items.get(2).filePath.endsWith("/a/pattern_icon.png"));
        assertTrue(items.get(3).filePath.endsWith("/b/pattern_icon.png"));
        assertTrue(items.get(4).filePath.endsWith("/d/pattern_icon.png"));
        assertEquals(R.drawable.pattern_icon_g1, items.get(5).resourceId);

        tap(icons, 2);
        // Folder a lists only p.jpg: icon_small.png and notes.txt are not counted, and p.jpg holds
        // PNG data despite its name.
        assertEquals(1, detail.getAdapter().getItemCount());
        tap(detail, 0);
        // Pixel (1, 1) carries p.jpg's name-derived colour, showing that the pattern came from
        // folder a and not from another folder.
        assertEquals(0xFF000000 | "p.jpg".hashCode(), picked.getPixel(1, 1));
        tap(icons, 3);
        assertEquals(2, detail.getAdapter().getItemCount());
        tap(icons, 4);
        // Folder d lists nothing, because readme.txt is not counted as a pattern.
        assertEquals(0, detail.getAdapter().getItemCount());
        // Icon 10 is the last built-in group, with 12 patterns.
        tap(icons, 10);
        assertEquals(12, detail.getAdapter().getItemCount());
    }

    @Test
    public void pictureFromDeviceIsHandedOnOnlyWhenOk() throws Exception {
        start();
        Intent data = new Intent().setData(Uri.fromFile(png(new File(activity.getCacheDir(), "photo.png"), 0xFF00FF00)));
        // A cancelled result triggers no callback even when it carries data.
        manager.onActivityResult(Activity.RESULT_CANCELED, data);
        assertTrue(events.isEmpty());
        // With RESULT_OK the picture at the data Uri is decoded and handed to onBitmapReady.
        manager.onActivityResult(Activity.RESULT_OK, data);
        assertEquals("ready", events.get(0));
        assertEquals(0xFF00FF00, picked.getPixel(0, 0));
    }

    @Test
    public void closePatternDetailRemovesOnlyAShownDetail() throws Exception {
        folder(activity, "a", "pattern_icon.png", "p1.png", "p2.png");
        start();
        // No detail fragment has been added yet, so the call reports false.
        assertFalse(PatternGridManager.closePatternDetail(activity));

        // PatternStorage is used as the detail fragment; its "folder" argument names the folder to
        // list, and its view is a RecyclerView holding two patterns.
        PatternStorage storage = new PatternStorage();
        Bundle args = new Bundle();
        args.putString("folder", "a");
        storage.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), storage, "PatternDetailFragmentTAG").commit();
        assertEquals(2, ((RecyclerView) storage.getView()).getAdapter().getItemCount());
        activity.getSupportFragmentManager().beginTransaction().hide(storage).commit();
        // A hidden detail fragment is not closed and the call returns false.
        assertFalse(PatternGridManager.closePatternDetail(activity));
        activity.getSupportFragmentManager().beginTransaction().show(storage).commit();
        // A shown detail fragment is closed, the call returns true, and the fragment is no longer
        // found under its tag.
        assertTrue(PatternGridManager.closePatternDetail(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PatternDetailFragmentTAG"));
    }
}
