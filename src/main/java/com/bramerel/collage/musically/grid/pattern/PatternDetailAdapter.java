/*
 * Lists pattern image files, given as path strings, in a RecyclerView with one image per cell.
 * Each bind decodes the file at that position on the calling thread, and setPatterns swaps the
 * whole array and redraws every cell.
 */
package com.bramerel.collage.musically.grid.pattern;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dsa.love.photo.frames.R;

/**
 * Detail's adapter
 */
public class PatternDetailAdapter extends RecyclerView.Adapter {
	class PatternViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;

		public PatternViewHolder(View view) {
			super(view);
			imageView = view.findViewById(R.id.pattern_detail_grid_image_view);
		}
	}

	private LayoutInflater inflater;
	String[] patterns;

	public PatternDetailAdapter(Context context, String[] patterns) {
		this.inflater = LayoutInflater.from(context);
		this.patterns = patterns;
	}

	@Override
	public int getItemCount() {
		return patterns.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((PatternViewHolder) holder, position);
	}

	/**
	 * Draws the pattern file into the cell.
	 */
	public void bindHolder(PatternViewHolder holder, int position) {
		// decodeFile returns null for a missing or unreadable file, which leaves the cell without
		// an image.
		holder.imageView.setImageBitmap(BitmapFactory.decodeFile(patterns[position]));
	}

	public void setPatterns(String[] patterns) {
		this.patterns = patterns;
		notifyDataSetChanged();
	}

	public PatternViewHolder inflateHolder(ViewGroup parent, int viewType) {
		// Inflating against parent without attaching keeps the cell layout's own size params.
		return new PatternViewHolder(inflater.inflate(R.layout.layout_pattern_detail_grid_cell, parent, false));
	}
}
