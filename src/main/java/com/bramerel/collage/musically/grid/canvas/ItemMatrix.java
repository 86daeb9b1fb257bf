package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * A matrix placing a sticker or text item on the screen.
 */
public class ItemMatrix extends Matrix {

	public ItemMatrix(Matrix src) {
		super(src);
	}

}
