/*
 * Runs the pattern picker inside a minimal host activity and prints what its callbacks report, as
 * a runnable example rather than a check. Host builds a horizontal icon strip and a hidden
 * container holding a four-column detail grid, then passes both to a PatternGridManager, whose
 * icon adapter feeds the strip. The test first writes a "hearts" folder with an icon and two
 * solid-colour patterns, then starts Host and taps an icon followed by an entry in the detail grid
 * that the icon fills. The folder is written before Host is built, as the other test does before
 * start(), so that the picker can list it.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example host of the pattern picker: mvn -q test -Dtest=PatternExample
 */
@RunWith(RobolectricTestRunner.class)
public class PatternExample {

    /**
     * Activity that owns both lists and receives every picker event, printing each one to standard
     * output.
     */
    public static class Host extends FragmentActivity implements PatternGridManager.PickerCallback {
        RecyclerView icons, detail;
        PatternGridManager manager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            icons = new RecyclerView(this, null);
            icons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            LinearLayout container = new LinearLayout(this);
            // Starts hidden; the other test shows that tapping the colour-picker icon makes this
            // container visible.
            container.setVisibility(LinearLayout.GONE);
            detail = new RecyclerView(this, null);
            detail.setLayoutManager(new GridLayoutManager(this, 4));
            container.addView(detail);
            root.addView(icons);
            root.addView(container);
            setContentView(root);

            // The same two colours go to both the constructor and initPicker; the other test
            // follows this call order too.
            manager = new PatternGridManager(this, this, container, detail, 0xFFFFFFFF, 0xFFE91E63);
            manager.initPicker(this, 0xFFFFFFFF, 0xFFE91E63);
            // From here on, taps on the strip are handled by the manager's adapter.
            icons.setAdapter(manager.imageAdapter);
        }

        /**
         * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
         * position must refer to a row the list has already bound.
         */
        void tap(RecyclerView view, int position) {
            view.findViewHolderForAdapterPosition(position).itemView.performClick();
        }

        public void onLoadingStarted() {
        }

        public void onPositionChanged(int position) {
            // Prints the swatch colour as eight hex digits in ARGB order, looked up by the
            // position the picker reported.
            System.out.printf("picked colour %d: #%08X%n", position, PatternIconAdapter.colors[position]);
        }

        public void onBitmapSelected(int position, Bitmap bitmap) {
            // A null bitmap is what the "no pattern" icon reports; otherwise pixel (0, 0) is
            // enough to identify the pattern, because every test pattern is a single flat colour.
            System.out.println(bitmap == null ? "picked no pattern"
                    : String.format("picked pattern %dx%d, colour #%08X", bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(0, 0)));
        }

        public void onBitmapReady(Bitmap bitmap) {
            System.out.println("picture ready: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    public void run() throws Exception {
        // A downloaded pattern folder: its icon and two patterns.
        File folder = PatternStorage.getDirectory(RuntimeEnvironment.getApplication(), "hearts");
        // pattern_icon.png is the folder's icon in the strip; the two heart files are the patterns
        // listed once the icon is tapped.
        PatternGridManagerTest.png(new File(folder, "pattern_icon.png"), 0xFFFF80C0);
        PatternGridManagerTest.png(new File(folder, "heart_1.png"), 0xFFC00040);
        PatternGridManagerTest.png(new File(folder, "heart_2.png"), 0xFF800080);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Strip order: index 0 is no pattern, 1 is the colour picker, 2 is the single downloaded
        // folder, and 3 to 8 are the built-in groups.
        System.out.println(host.manager.imageAdapter.getItemCount() + " icons: no pattern, colour picker, hearts, 6 groups");

        // Index 3 is the first built-in group, because the one downloaded folder sits at index 2.
        host.tap(host.icons, 3);
        System.out.println("group 1 shows " + host.detail.getAdapter().getItemCount() + " patterns; tapping the 5th:");
        host.tap(host.detail, 4);

        host.tap(host.icons, 1);
        System.out.println("colour picker shows " + host.detail.getAdapter().getItemCount() + " swatches; tapping the 4th:");
        host.tap(host.detail, 3);

        // Index 2 is the hearts folder; it lists the two heart files.
        host.tap(host.icons, 2);
        System.out.println("hearts shows " + host.detail.getAdapter().getItemCount() + " patterns; tapping the 1st:");
        host.tap(host.detail, 0);
    }
}
