package com.bramerel.collage.musically.grid.stickerpack;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

/**
 * Downloaded sticker packs. This app has no pack source, so there are none and the gallery shows
 * only the built-in groups.
 */
public class StickerRepository {

	public static int[][] loadStickerIdGroups() {
		return null;
	}

	public static StickerItem[] loadStickerItems(Context context) {
		return null;
	}

}
