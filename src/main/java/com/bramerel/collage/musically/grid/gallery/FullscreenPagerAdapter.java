/*
 * Supplies one full-screen page per media item to a ViewPager, loading each page's image
 * asynchronously through ThumbnailTask with a placeholder shown meanwhile. Each page object is the
 * inflated view itself, which is what isViewFromObject and destroyItem rely on.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramerel.collage.musically.grid.loader.ThumbnailTask;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter {

    private ArrayList<MediaItem> items;
    private Bitmap placeholder;
    private final Context context;

    public FullscreenPagerAdapter(Context context, ArrayList<MediaItem> items) {

        this.context = context;
        this.items = items;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    }

    /**
     * Mirrors the grid's thumbnail loading, except that the task is built with true as its third
     * argument; the page position serves as the load id.
     */
    private void loadImage(long pos, ImageView imv, MediaItem item) {

        if (ThumbnailTask.cancelPreviousLoad(pos, imv)) {
            ThumbnailTask task = new ThumbnailTask(imv, item, true);
            ThumbnailTask.ThumbnailDrawable thumbnailDrawable = new
                    ThumbnailTask.ThumbnailDrawable(context.getResources(), placeholder, task);
            imv.setImageDrawable(thumbnailDrawable);
            task.execute(pos);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_fullscreen, container, false);
        // An out-of-range position returns a view that was never added to the container.
        if(position < items.size()) {
            ImageView imv = view.findViewById(R.id.imv_fullscreen_content);
            loadImage(position, imv , items.get(position));
            container.addView(view);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the layout_fullscreen root to be a RelativeLayout; otherwise a
        // ClassCastException is thrown.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison: a page matches only the exact view instantiateItem returned.
        return view == ((RelativeLayout) object);
    }
}
