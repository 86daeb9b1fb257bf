package com.bramerel.collage.musically.grid.stickerlibrary;

import com.bramerel.collage.musically.grid.canvas.ItemData;

/**
 * A sticker item: its bitmap's top-left sits at (xPos, yPos) of its own coordinates.
 */
public class StickerData extends ItemData {

	public float xPos, yPos;

	public StickerData(float xPos, float yPos) {
		this.xPos = xPos;
		this.yPos = yPos;
	}

}
