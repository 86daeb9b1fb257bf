/*
 * Shows one sticker image per StickerOption, reusing recycled rows, and marks each option whose
 * count is above 0 as selected.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dsa.love.photo.frames.R;

/**
 * Grid of one sticker group; a picked sticker (count 1) shows its selection mark.
 */
public class StickerGridAdapter extends BaseAdapter {

	Context context;
	public StickerOption[] options;

	public StickerGridAdapter(Context context, StickerOption[] options, GridView gridView) {
		this.context = context;
		this.options = options;
	}

	/**
	 * Only swaps the array; the grid shows it on its next redraw, such as after
	 * notifyDataSetChanged.
	 */
	public void setStickers(StickerOption[] options) {
		this.options = options;
	}

	@Override
	public int getCount() {
		return this.options.length;
	}

	@Override
	public Object getItem(int position) {
		return this.options[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.sticker_grid_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.image_view_sticker)).setImageResource(this.options[position].resId);
		// INVISIBLE rather than GONE keeps the mark's space in the layout, so a cell is laid out
		// the same whether it is picked or not.
		convertView.findViewById(R.id.image_view_item_selected)
				.setVisibility(this.options[position].count > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

}
