/*
 * Shows the image file named by the imagePath extra. decodeFile gives null when the file cannot be
 * read or decoded, which leaves the image view empty.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import dsa.love.photo.frames.R;

/**
 * Save screen: shows the picture saved at the imagePath extra.
 */
public class SaveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        String path = getIntent().getStringExtra("imagePath");
        ((ImageView) findViewById(R.id.save_image_view)).setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
