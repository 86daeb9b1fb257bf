/*
 * Draws one sticker bitmap at the (xPos, yPos) kept in its StickerData and reports the bitmap's
 * rectangle at that point as the item's bounds, which callers then map through the item's canvas
 * matrix.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bramerel.collage.musically.grid.canvas.CanvasItemView;

/**
 * A sticker placed over the photo.
 */
public class StickerView extends CanvasItemView {

	public Bitmap stickerBitmap;
	/**
	 * Anti-aliasing and bitmap filtering smooth the sticker when the drawing is scaled or rotated.
	 */
	public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public StickerView(Context context, Bitmap stickerBitmap, StickerData data) {
		super(context, data);
		this.stickerBitmap = stickerBitmap;
	}

	/**
	 * The cast holds as long as data is the StickerData handed to the constructor.
	 */
	public StickerData getStickerData() {
		return (StickerData) data;
	}

	@Override
	protected void drawItem(Canvas canvas) {
		canvas.drawBitmap(stickerBitmap, getStickerData().xPos, getStickerData().yPos, stickerPaint);
	}

	@Override
	protected void getItemBounds(RectF out) {
		StickerData data = getStickerData();
		// The extent is the bitmap's pixel size, placed at (xPos, yPos) and not yet transformed.
		// For example, a 100x80 bitmap at (10, 20) gives (10, 20)-(110, 100).
		out.set(data.xPos, data.yPos, data.xPos + stickerBitmap.getWidth(), data.yPos + stickerBitmap.getHeight());
	}

}
