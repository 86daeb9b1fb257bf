package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the grid; count is 1 while it is picked.
 */
public class StickerOption {

	public int resId;
	public int count;
	public boolean premium;

	public StickerOption(int resId) {
		this.resId = resId;
	}

}
