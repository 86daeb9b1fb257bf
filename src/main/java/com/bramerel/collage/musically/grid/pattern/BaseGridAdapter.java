package com.bramerel.collage.musically.grid.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Base Adapter
 */
public class BaseGridAdapter<VH extends RecyclerView.w> extends RecyclerView.a_2<VH> {

    /**
     * Reports zero items, so a plain instance shows an empty list; subclasses override it with
     * their real count.
     */
    @Override
    public int a() {
        return 0;
    }

    @Override
    public VH a(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void a(VH holder, int position) {

    }

    /**
     * Does nothing here; subclasses that track a highlighted cell reset it.
     */
    public void clearSelection() {
    }
}
