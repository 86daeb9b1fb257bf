/*
 * Splits each row's spacing across its cells, so every gap has the same width even though cells
 * get different left and right offsets.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid (and around it when includeEdge is set).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int span;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int span, int spacing, boolean includeEdge) {
        this.span = span;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % span;
        if (includeEdge) {
            // With span 3 and spacing 12, the columns get left/right offsets of 12/4, 8/8 and
            // 4/12. The outer edges are 12, and each gap is 4+8 = 12.
            outRect.left = spacing - column * spacing / span;
            outRect.right = (column + 1) * spacing / span;
            if (position < span) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // In the same example without edges the offsets are 0/8, 4/4 and 8/0: gaps are 8+4 =
            // 12 and the outer sides 0. Only rows after the first get a top offset.
            outRect.left = column * spacing / span;
            outRect.right = spacing - (column + 1) * spacing / span;
            if (position >= span) {
                outRect.top = spacing;
            }
        }
    }
}
