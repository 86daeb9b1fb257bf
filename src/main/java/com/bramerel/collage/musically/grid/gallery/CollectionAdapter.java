/*
 * Shows a list of media items as a grid of thumbnails, each with share and delete buttons, and
 * forwards taps to a single ItemListener. Binding a row starts an asynchronous ThumbnailTask for
 * its ImageView, which shows a shared placeholder bitmap until the task finishes. Share and delete
 * callbacks carry the item's path, read from the list at the holder's current adapter position.
 * The list is held by reference, so removeItem changes the caller's list too, and the caller must
 * notify the adapter afterwards.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.loader.ThumbnailTask;

import dsa.love.photo.frames.R;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {
    private List<MediaItem> items;
    private Context context;
    private final Bitmap placeholder;
    private ItemListener itemListener;

    public CollectionAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
        // Decoded once and shared by every thumbnail as the image shown while its load is pending.
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * A load starts only when ThumbnailTask.cancelPreviousLoad returns true for this id and view.
     * The view first gets a ThumbnailDrawable wrapping the placeholder and the new task, and only
     * then is the task executed with itemId as its argument.
     */
    public void loadThumbnail(long itemId, ImageView imv, MediaItem item){

        if(ThumbnailTask.cancelPreviousLoad(itemId, imv)){
            ThumbnailTask task = new ThumbnailTask(imv, item, false);
            ThumbnailTask.ThumbnailDrawable thumbnailDrawable = new
                    ThumbnailTask.ThumbnailDrawable(context.getResources(), placeholder, task);
            imv.setImageDrawable(thumbnailDrawable);
            task.execute(itemId);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(ViewHolder holder, int position){
        // The position doubles as the load id, so row 3 loads with id 3.
        loadThumbnail(position, holder.thumbnail, items.get(position));
    }

    public void setItemListener(ItemListener listener){
        this.itemListener = listener;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent ,false);
        return new ViewHolder(view);
    }

    /**
     * Holds one row's views. Click handlers are set once here and read the position at click time,
     * so they follow rows that move after binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onItemClicked(v, getAdapterPosition());
                    }
                }
            });
            shareButton = itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        int curPosition = getAdapterPosition();
                        // getAdapterPosition returns -1 when the holder is no longer tied to a
                        // row, so this check keeps items.get from throwing.
                        if(curPosition >= 0 && curPosition < items.size()){
                            MediaItem curItem = items.get(curPosition);
                            itemListener.onShareClicked(v, getAdapterPosition(), curItem.getPath());
                        }
                    }
                }
            });
            deleteButton = itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null) {
                        int curPosition = getAdapterPosition();
                        if(curPosition >= 0 && curPosition < items.size()) {
                            MediaItem curItem = items.get(curPosition);
                            itemListener.onDeleteClicked(v, getAdapterPosition(), curItem.getPath());
                        }
                    }
                }
            });
        }
    }

    public interface ItemListener {
        void onItemClicked(View view, int itemIndex);

        void onDeleteClicked(View view, int itemIndex, String path);

        void onShareClicked(View view, int itemIndex, String path);
    }

    /**
     * This only removes the entry from the list, so the caller must call a notify method for the
     * grid to redraw.
     */
    public void removeItem(int pos){
        items.remove(pos);
    }
}
