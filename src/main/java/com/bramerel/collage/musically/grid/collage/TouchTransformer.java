package com.bramerel.collage.musically.grid.collage;

import android.view.MotionEvent;

/**
 * Follows one or two fingers and reports, for each move, the drag of their focus point and, with
 * two fingers, the pinch scale and the rotation around that point.
 */
public class TouchTransformer {

	public interface TransformListener {
		void onTransform(TouchTransformer t);
	}

	TransformListener listener;
	int pointers;
	float focusX, focusY, spacing, angle;
	float deltaX, deltaY, scale = 1, rotation;

	public TouchTransformer(TransformListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pointers = 0;
			return true;
		}
		// A lifting finger no longer counts, so the focus does not jump to the one left.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float[] p = new float[4];
		int n = 0;
		for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
			if (i == lifted) continue;
			p[n * 2] = event.getX(i);
			p[n * 2 + 1] = event.getY(i);
			n++;
		}
		float x = n == 2 ? (p[0] + p[2]) / 2 : p[0];
		float y = n == 2 ? (p[1] + p[3]) / 2 : p[1];
		float newSpacing = n == 2 ? (float) Math.hypot(p[2] - p[0], p[3] - p[1]) : 0;
		float newAngle = n == 2 ? ImageUtils.getAngle(p[2], p[3], p[0], p[1]) : 0;
		boolean moved = action == MotionEvent.ACTION_MOVE && n == pointers;
		if (moved) {
			deltaX = x - focusX;
			deltaY = y - focusY;
			scale = n == 2 && spacing > 0 ? newSpacing / spacing : 1;
			rotation = n == 2 ? newAngle - angle : 0;
			// -180..180, so crossing the ±180 line turns by a small step
			if (rotation > 180) rotation -= 360;
			if (rotation < -180) rotation += 360;
		}
		pointers = n;
		focusX = x;
		focusY = y;
		spacing = newSpacing;
		angle = newAngle;
		if (moved) listener.onTransform(this);
		return true;
	}

	public float getDeltaX() {
		return deltaX;
	}

	public float getDeltaY() {
		return deltaY;
	}

	public float getScale() {
		return scale;
	}

	/** Degrees, clockwise on screen. */
	public float getRotation() {
		return rotation;
	}

	/** The focus after this move: the pivot of scale and rotation. */
	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

}
