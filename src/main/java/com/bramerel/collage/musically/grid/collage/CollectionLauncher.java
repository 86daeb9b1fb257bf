/*
 * Start screen. The pick button opens the system image picker, and a successful result goes to a
 * PatternLoader. Once the loader reports the image loaded, FrameActivity starts with the loader's
 * file path and a size limit. A GalleryFragment fills the lower container and takes back presses.
 * The static helpers add and find a full-screen viewer by tag for any FragmentActivity.
 */
package com.bramerel.collage.musically.grid.collage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.gallery.FullscreenFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment;
import com.bramerel.collage.musically.grid.gallery.MediaItem;
import com.bramerel.collage.musically.grid.image.PatternLoader;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

/**
 * Start screen: picks a photo for the frame editor and shows the saved pictures.
 */
public class CollectionLauncher extends FragmentActivity {

    private static final String GALLERY_TAG = "gallery";
    private static final String FULLSCREEN_TAG = "fullscreen";
    private static final int REQUEST_PICK_PHOTO = 1;

    private GalleryFragment gallery;
    private PatternLoader loader;

    public static void showFullscreen(FragmentActivity activity, int containerId, ArrayList<MediaItem> items, int position) {
        // commit() throws if it is called after the activity has saved its state, unlike the
        // commitAllowingStateLoss used for the text fragments.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, FullscreenFragment.newInstance(items, position), FULLSCREEN_TAG).commit();
    }

    public static FullscreenFragment findFullscreen(FragmentActivity activity) {
        return (FullscreenFragment) activity.getSupportFragmentManager().findFragmentByTag(FULLSCREEN_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_launcher);

        loader = new PatternLoader(this);
        loader.setListener(new PatternLoader.LoadListener() {
            @Override
            public void onImageLoaded() {
                Intent intent = new Intent(CollectionLauncher.this, FrameActivity.class);
                // The path is read when the callback fires, not when the listener is set.
                intent.putExtra("selectedImagePath", loader.filePath);
                intent.putExtra("MAX_SIZE", ImageUtils.getMaxImageSize(CollectionLauncher.this, 1, 600.0f));
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_collection_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_PHOTO);
            }
        });

        // After a recreation the fragment manager already holds the gallery, so it is found by tag
        // instead of being added a second time.
        gallery = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(GALLERY_TAG);
        if (gallery == null) {
            gallery = new GalleryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fml_collection_gallery, gallery, GALLERY_TAG).commit();
        }
        // Set on every onCreate, including for a gallery found by tag, so the callback always
        // refers to the current activity instance.
        gallery.setListener(new GalleryFragment.BackListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is passed on; a cancelled picker does nothing.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            loader.handleResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish on back does not run here. The gallery
        // handles it, and its onClose callback finishes the activity.
        gallery.handleBackPressed();
    }
}
