/*
 * Checks the launcher's pick flow. The pick button asks for any image with GET_CONTENT. An OK
 * result with a file URI then starts FrameActivity with that file's path and a MAX_SIZE from 1 to
 * 600.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.providers.media.MediaProvider;
import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;

import dsa.love.photo.frames.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CollectionLauncherTest {

    @Test
    public void pickedPhotoOpensEditorWithPathAndMaxSize() {
        // The media provider is registered before the activity is set up.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        CollectionLauncher activity = Robolectric.buildActivity(CollectionLauncher.class).setup().get();

        activity.findViewById(R.id.btn_collection_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File photo = new File("/sdcard/photo.jpg");
        // The result carries a file URI, whose path must reach the editor unchanged as
        // selectedImagePath.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
        int maxSize = editor.getIntExtra("MAX_SIZE", 0);
        assertTrue(maxSize > 0 && maxSize <= 600);
    }
}
