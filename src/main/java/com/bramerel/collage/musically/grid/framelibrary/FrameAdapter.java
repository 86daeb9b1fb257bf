/*
 * Shows a list of frame images in a RecyclerView and tracks one selected position. A tap on a row
 * calls selectItem, which rebinds the old and new rows and then reports the new position to the
 * listener. Binding marks a row as selected when its position matches. setListener must be called
 * before any selection, because selectItem calls the listener directly.
 */
package com.bramerel.collage.musically.grid.framelibrary;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dsa.love.photo.frames.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is stored as given, so later changes to it show up in the item count and
     * in binding.
     */
    private ArrayList<FrameItem> frames;
    OnFrameSelectedListener listener;

    /**
     * Starts at 0, so the first frame is shown as selected before any tap.
     */
    private int selectedPosition = 0;
    /**
     * Set when the adapter is attached; row clicks use it to turn the tapped view into an adapter
     * position.
     */
    RecyclerView recyclerView;



    public interface OnFrameSelectedListener {
        void onSelectionChanged(int selectedItemPosition, boolean force);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.frame_recycle_image_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(recyclerView.getChildAdapterPosition(v), false);
                }
            });
        }
    }


    public void selectItem(int position, boolean force) {
        // refresh the previously selected item and the newly selected one
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        // For example, with row 0 selected, tapping row 3 rebinds rows 0 and 3, and bindItem marks
        // only row 3 as selected.
        notifyItemChanged(selectedPosition);

        // force is passed through unchanged; taps on a row always send false.
        listener.onSelectionChanged(selectedPosition, force);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FrameViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    public void bindItem(FrameViewHolder frameViewHolder, int currentPosition) {
        frameViewHolder.imageView.setImageResource(frames.get(currentPosition).imageResId);
        frameViewHolder.itemView.setSelected(selectedPosition == currentPosition);
    }

    public FrameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        return new FrameAdapter.FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_recycler_view_item, parent, false));
    }

    public FrameAdapter(ArrayList<FrameItem> frames) {
        this.frames = frames;
    }
}
