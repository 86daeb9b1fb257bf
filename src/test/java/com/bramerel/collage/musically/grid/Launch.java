/*
 * Runs the app's launcher activity under Robolectric on a 360x640 dp screen and saves it as a PNG.
 * When the photo system property names a file, it also saves the editor that the pick flow opens.
 * The launcher is resolved through the package manager as the system would resolve it. The test
 * then clicks the pick button and answers the picker with a file URI. It idles the main looper so
 * the result is handled, then builds the next started activity from its recorded intent.
 */
package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dsa.love.photo.frames.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the manifest declares it and saves screenshots under target/:
 * mvn -q test -Dtest=Launch [-Dphoto=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void start() throws Exception {
        // Registered before the activity is built, so the provider is in place during setup.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that matches MAIN/LAUNCHER for this package; get(0) throws if
        // the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // Class.forName turns the resolved name into a class, so whichever activity the manifest
        // marks as launcher is the one built.
        Activity launcher = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        shot(launcher, "target/launcher.png");
        String photo = System.getProperty("photo");
        // Without -Dphoto, only the launcher screenshot is taken.
        if (photo == null || photo.isEmpty()) return;
        launcher.findViewById(R.id.btn_collection_pick).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        System.out.println("picker asked: " + picker.getAction() + " " + picker.getType());
        // The host's part: the picker answers with the file.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
        // Idling runs any work the result posts before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadow.getNextStartedActivity();
        // Robolectric records the started intent but does not start it, so the editor is built
        // from that intent with its extras.
        Activity frame = Robolectric.buildActivity(Class.forName(editor.getComponent().getClassName()).asSubclass(Activity.class), editor).setup().get();
        // An editor that is already finishing after setup has rejected its input, and the latest
        // toast gives the message.
        if (frame.isFinishing()) System.out.println("the editor closed: " + ShadowToast.getTextOfLatestToast());
        else shot(frame, "target/editor.png");
    }

    /**
     * Idles first so pending layout and posted work are done. It then draws the decor view into an
     * ARGB bitmap of its laid-out size and writes a PNG, creating parent folders as needed.
     */
    private static void shot(Activity activity, String path) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(path).getAbsolutePath());
    }
}
