package com.bramerel.collage.musically.grid.canvas;

/**
 * A text item: the text is drawn centred on (x, y) of its own coordinates.
 */
public class TextData extends ItemData {

	public String text;
	public float x, y, textSize;

	public TextData(String text, float x, float y, float textSize) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.textSize = textSize;
	}

	/** True until the text is moved: it is drawn without a matrix then. */
	public boolean isDefaultPosition() {
		return matrix.isIdentity();
	}

}
