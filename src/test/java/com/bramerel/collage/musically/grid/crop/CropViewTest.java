package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropViewTest {

    Context context;
    CropView view;

    // A 600x900 view gives offset 20, minSize 100 and scale 2 for a 280x200 bitmap: the image
    // covers view (20,20)-(580,420).
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        view = new CropView(context, null, 600, 900, Bitmap.createBitmap(280, 200, Bitmap.Config.ARGB_8888), 1);
    }

    static int[] region(CropView v) {
        return new int[] {v.getLeftPos(), v.getTopPos(), v.getRightPos(), v.getBottomPos()};
    }

    void touch(int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void fixedModesFitTheLargestCentredRegionAndFreeKeepsIt() {
        assertArrayEquals(new int[] {0, 0, 280, 200}, region(view));
        view.setMode(1);
        assertArrayEquals(new int[] {40, 0, 240, 200}, region(view));
        view.setMode(3);
        assertArrayEquals(new int[] {90, 0, 190, 200}, region(view));
        view.setMode(10);
        assertArrayEquals(new int[] {0, 21, 280, 179}, region(view));
        view.setMode(11);
        assertArrayEquals(new int[] {0, 21, 280, 179}, region(view));
        view.setMode(0);
        assertArrayEquals(new int[] {0, 21, 280, 179}, region(view));
    }

    @Test
    public void freeCornerAndEdgeMovesStayInBoundsAndAboveMinSize() {
        drag(22, 22, 60, 80);
        assertArrayEquals(new int[] {20, 30, 280, 200}, region(view));
        drag(60, 80, -50, -50);
        assertArrayEquals(new int[] {0, 0, 280, 200}, region(view));
        // Closer than minSize to the opposite side: the whole move is dropped.
        drag(20, 20, 500, 50);
        assertArrayEquals(new int[] {0, 0, 280, 200}, region(view));
        // Left edge handle at (20,220) moves x only; bottom handle at (325,420) moves y only.
        drag(20, 220, 70, 300);
        assertArrayEquals(new int[] {25, 0, 280, 200}, region(view));
        drag(325, 420, 0, 300);
        assertArrayEquals(new int[] {25, 0, 280, 140}, region(view));
    }

    @Test
    public void fixedCornerMovesKeepTheAspect() {
        view.setMode(1); // view (100,20)-(500,420)
        drag(500, 420, 460, 999);
        assertArrayEquals(new int[] {40, 0, 220, 180}, region(view));
        // Growing past the bottom stops there, width following the height.
        drag(460, 380, 560, 400);
        assertArrayEquals(new int[] {40, 0, 240, 200}, region(view));
        view.setMode(4); // 3:2 -> view (20,33.3)-(580,406.7)
        drag(20, 406, 140, 0);
        assertArrayEquals(new int[] {60, 7, 280, 153}, region(view));
        // Edge handles only exist in free mode, and the border is not inside.
        drag(140, 220, 300, 220);
        assertArrayEquals(new int[] {60, 7, 280, 153}, region(view));
    }

    @Test
    public void insideDragMovesTheRegionWithinTheImage() {
        view.setMode(1);
        drag(300, 220, 1000, 100);
        assertArrayEquals(new int[] {80, 0, 280, 200}, region(view));
        drag(400, 220, 300, 300);
        assertArrayEquals(new int[] {30, 0, 230, 200}, region(view));
        // A touch outside the region moves nothing.
        drag(50, 220, 0, 220);
        assertArrayEquals(new int[] {30, 0, 230, 200}, region(view));
    }

    @Test
    public void positionsMapToDecodedFilePixels() throws Exception {
        // 2100 px wide decodes at sample size 4; positions come back in file pixels.
        File dir = new File(CropUtils.getImageDirectory(context));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "crop.png"))) {
            Bitmap.createBitmap(2100, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view = new CropView(context, "crop.png", 600, 900, null, 1);
        assertArrayEquals(new int[] {0, 0, 2100, 700}, region(view));
        view.setMode(1);
        assertArrayEquals(new int[] {700, 0, 1400, 700}, region(view));

        // A file that does not decode: the view draws and takes touches without handles.
        view = new CropView(context, "missing.png", 600, 900, null, 1);
        view.draw(new Canvas(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888)));
        view.setMode(1);
        drag(20, 20, 60, 80);
    }
}
