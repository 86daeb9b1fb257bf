/*
 * Draws a TextData through TextStickerManager, wrapped at the view's width. It also reports the
 * box around the laid-out text, which CanvasItemView uses for both the selection frame and touch
 * hits.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.StaticLayout;

/**
 * A text placed over the photo.
 */
public class TextItemView extends CanvasItemView {

	public TextItemView(Context context, TextData data) {
		super(context, data);
	}

	public TextData getTextData() {
		return (TextData) data;
	}

	@Override
	protected void drawItem(Canvas canvas) {
		TextStickerManager.drawText(canvas, getTextData(), getWidth());
	}

	@Override
	protected void getItemBounds(RectF out) {
		TextData text = getTextData();
		StaticLayout layout = TextStickerManager.layoutText(text, getWidth());
		// Uses the widest line rather than the layout's full wrap width, so the box hugs the text.
		float width = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			width = Math.max(width, layout.getLineWidth(i));
		}
		out.set(text.x - width / 2, text.y - layout.getHeight() / 2f, text.x + width / 2, text.y + layout.getHeight() / 2f);
	}

}
