/*
 * Shows GridItem images in a RecyclerView, reports taps through a SelectionListener and tracks one
 * highlighted cell by its background color. Each cell is bound by ImageViewHolder, which loads
 * either a resource or a decoded file. Taps reach onClick because inflateHolder makes the adapter
 * every cell's click listener. onClick needs the RecyclerView captured in onAttachedToRecyclerView
 * to map the tapped view back to an adapter position. The centerCrop flag both sets the image
 * scale type and decides which listener method a tap calls.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

/**
 * Icon Adapter
 */
@SuppressLint("InflateParams")
public class ImageGridAdapter extends BaseGridAdapter implements View.OnClickListener {

    /**
     * onPositionSelected is called by adapters built without centerCrop and onItemSelected by
     * those built with it; a single tap never calls both.
     */
    public static interface SelectionListener {
        public void onPositionSelected(int position);

        public void onItemSelected(GridItem gridItem);
    }

    private static final String TAG = ImageGridAdapter.class.getSimpleName();

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = ImageViewHolder.class.getSimpleName();
        public ImageView imageView;
        private GridItem item;

        public ImageViewHolder(View view, boolean centerCrop) {
            super(view);
            imageView = view.findViewById(R.id.image_view_collage_icon);
            if (centerCrop) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void bind(GridItem item) {
            this.item = item;
            if (item.isFile) {
                // File images are decoded at full size on every bind; a failed decode gives a null
                // bitmap, which leaves the cell without an image.
                imageView.setImageBitmap(BitmapFactory.decodeFile(item.filePath));
            } else {
                imageView.setImageResource(item.resourceId);
            }
        }
    }

    RecyclerView recyclerView;
    public ArrayList<GridItem> items;
    SelectionListener listener;
    boolean centerCrop = false;
    boolean selectable = true;
    int defaultColor, selectedColor;
    View selectedView;
    /**
     * Starts at 0, so until clearSelection sets it to -1 the first cell binds with selectedColor.
     */
    int selectedPosition;

    public ImageGridAdapter(ArrayList<GridItem> items, SelectionListener listener, int defaultColor, int selectedColor,
                            boolean centerCrop, boolean selectable) {
        this.items = items;
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        this.centerCrop = centerCrop;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ImageViewHolder) viewHolder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(ImageViewHolder holder, int position) {
        holder.bind(items.get(position));
        // Recycled holders get their background repainted here, so the highlight follows the
        // position rather than the reused view.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(selectedColor);
        } else {
            holder.itemView.setBackgroundColor(defaultColor);
        }
    }

    public void setItems(ArrayList<GridItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ImageViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        // Inflating without a parent drops the layout root's own layout params; the InflateParams
        // suppression on the class silences the lint warning for this call.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_view, null);
        ImageViewHolder holder = new ImageViewHolder(view, centerCrop);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void clearSelection() {
        // -1 matches no adapter position, so after this bindItem paints every cell defaultColor.
        if (selectedView != null) selectedView.setBackgroundColor(defaultColor);
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // unselect the previous
        RecyclerView.ViewHolder previousOne = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        View previousView = previousOne == null ? null : previousOne.itemView;
        if (previousView != null) {
            previousView.setBackgroundColor(defaultColor);
        }
        if (selectedView != null) {
        }
        if (centerCrop) {
            listener.onItemSelected(items.get(position));
        } else {
            listener.onPositionSelected(position);
        }

        // Non-selectable adapters still report the tap but keep no highlight and leave
        // selectedPosition unchanged.
        if (selectable) {
            selectedPosition = position;
            v.setBackgroundColor(selectedColor);
            selectedView = v;
        }
    }
}
