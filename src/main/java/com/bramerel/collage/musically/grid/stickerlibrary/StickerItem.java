package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One entry of the sticker category drawer.
 */
public class StickerItem {

	public String name;
	public int iconRes;
	public int id;
	public boolean isNew;

	public StickerItem(String name, int iconRes, int id) {
		this.name = name;
		this.iconRes = iconRes;
		this.id = id;
	}

}
