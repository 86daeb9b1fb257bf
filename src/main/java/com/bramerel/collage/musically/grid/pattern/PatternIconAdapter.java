/*
 * Shows one swatch per entry of colors and remembers one selected position. The selected row's
 * frame is painted selectedColor and the others defaultColor. A tap repaints the old and new
 * selected rows and passes the position to the listener, which can read the colour as
 * colors[position].
 */
package com.bramerel.collage.musically.grid.pattern;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dsa.love.photo.frames.R;

/**
 * Colour swatches; a tap reports the swatch's position, which indexes colors.
 */
public class PatternIconAdapter extends BaseGridAdapter<PatternIconAdapter.SwatchHolder> implements View.OnClickListener {

    public static final int[] colors = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    static class SwatchHolder extends RecyclerView.ViewHolder {
        View swatch;

        SwatchHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.image_view_collage_icon);
        }
    }

    ImageGridAdapter.SelectionListener listener;
    int defaultColor, selectedColor;
    /**
     * -1 means no swatch is highlighted.
     */
    int selectedPosition = -1;

    public PatternIconAdapter(ImageGridAdapter.SelectionListener listener, int defaultColor, int selectedColor) {
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, parent, false);
        SwatchHolder holder = new SwatchHolder(view);
        // The holder is stored on the view so onClick can recover the tapped row's position.
        view.setTag(holder);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : defaultColor);
    }

    @Override
    public void clearSelection() {
        // Only resets the field; rows show the change the next time they are bound.
        selectedPosition = -1;
    }

    @Override
    public void onClick(View v) {
        int previous = selectedPosition;
        selectedPosition = ((SwatchHolder) v.getTag()).getAdapterPosition();
        // Repainting both rows moves the highlight; on the first tap there is no previous row.
        // Tapping the selected swatch again notifies it twice and leaves it selected.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(selectedPosition);
        listener.onPositionSelected(selectedPosition);
    }
}
