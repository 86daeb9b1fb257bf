package com.bramerel.collage.musically.grid.canvas;

import android.graphics.Matrix;

/**
 * Where an item sits: matrix maps the item's own coordinates to the screen. setCanvasMatrix
 * anchors the item to the photo matrix of that moment, so it can follow the photo later.
 */
public class ItemData {

	final Matrix matrix = new Matrix();
	ItemMatrix savedMatrix;
	ItemMatrix baseMatrix;

	/** The item's matrix when it was last anchored, null before that. */
	public ItemMatrix getSavedMatrix() {
		return savedMatrix;
	}

	/** The item's matrix with the anchoring photo matrix taken out: concat a photo matrix to place it. */
	public ItemMatrix getBaseMatrix() {
		return baseMatrix;
	}

	public void setCanvasMatrix(Matrix canvasMatrix) {
		Matrix inverse = new Matrix();
		canvasMatrix.invert(inverse);
		savedMatrix = new ItemMatrix(matrix);
		baseMatrix = new ItemMatrix(matrix);
		baseMatrix.postConcat(inverse);
	}

	/** Item to screen coordinates: the matrix the item is drawn with. */
	public Matrix getCanvasMatrix() {
		return matrix;
	}

}
