/*
 * Supplies a do-nothing RecyclerView adapter with no items and no view holders, plus a
 * clearSelection hook that PatternGridManager calls on each adapter it stores.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Base Adapter
 */
public class BaseGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    public void clearSelection() {
    }
}
