/*
 * Tests the crop tool inside FrameActivity on a blank 600x400 photo. The crop button adds one view
 * to the crop container, button2 chooses the square ratio, and OK replaces the photo and closes
 * the tool. Cancel and back close the tool and leave the photo as it was. The private photo
 * bitmaps are read by reflection.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dsa.love.photo.frames.R;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    FrameActivity activity;
    Field photo;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, FrameActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 1024);
        activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        // originalBitmap is private, so it is read by reflection, which depends on this field
        // name.
        photo = FrameActivity.class.getDeclaredField("originalBitmap");
        photo.setAccessible(true);
    }

    Bitmap photo() throws Exception {
        return (Bitmap) photo.get(activity);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    int cropViews() {
        return ((ViewGroup) activity.findViewById(R.id.crop_fragment_container)).getChildCount();
    }

    @Test
    public void squareRatioAndOkCropThePhoto() throws Exception {
        tap(R.id.button_pip_crop);
        assertEquals(1, cropViews());
        tap(R.id.button2);
        // The chosen ratio shows white text and the other button shows half-transparent black.
        assertEquals(0xFFFFFFFF, ((Button) activity.findViewById(R.id.button2)).getCurrentTextColor());
        assertEquals(0x80000000, ((Button) activity.findViewById(R.id.button1)).getCurrentTextColor());
        tap(R.id.button_ok);
        // The largest square in a 600x400 photo is 400x400.
        assertEquals(400, photo().getWidth());
        assertEquals(400, photo().getHeight());
        assertEquals(0, cropViews());
    }

    @Test
    public void blurredPhotoIsCroppedAsShown() throws Exception {
        tap(R.id.button_pip_blur);
        SeekBar bar = activity.findViewById(R.id.pip_blur_seek_bar);
        bar.setProgress(40);
        // setProgress does not end a drag, so the stop callback is called as a finger lifting
        // would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        tap(R.id.button_pip_crop);
        tap(R.id.button2);
        tap(R.id.button_ok);
        Field art = FrameActivity.class.getDeclaredField("artBitmap");
        art.setAccessible(true);
        // artBitmap, the blurred copy, is cropped too, so its width also becomes 400.
        assertEquals(400, ((Bitmap) art.get(activity)).getWidth());
    }

    @Test
    public void cancelAndBackLeaveThePhoto() throws Exception {
        Bitmap before = photo();
        tap(R.id.button_pip_crop);
        tap(R.id.button2);
        tap(R.id.button_cancel_action);
        assertEquals(0, cropViews());
        tap(R.id.button_pip_crop);
        tap(R.id.button2);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cropViews());
        // assertSame shows the bitmap object itself was kept, not just one of equal size.
        assertSame(before, photo());
        assertEquals(600, photo().getWidth());
    }
}
