package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.collage.TouchTransformer;

/**
 * A sticker or text item over the photo, as large as its container. A touch on the item selects
 * it and drags, pinches or rotates it; touches elsewhere pass to the views below. A tap without a
 * move clicks the view.
 */
public abstract class CanvasItemView extends View implements TouchTransformer.TransformListener {

	public interface DecorateTouchUpListener {
		void onTouchUp(ItemData data);
	}

	protected ItemData data;
	TouchTransformer transformer = new TouchTransformer(this);
	DecorateTouchUpListener touchUpListener;
	Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF bounds = new RectF();
	float travelled;

	public CanvasItemView(Context context, ItemData data) {
		super(context);
		this.data = data;
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.WHITE);
		selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Draws the item in its own coordinates. */
	protected abstract void drawItem(Canvas canvas);

	/** The item's extent in its own coordinates. */
	protected abstract void getItemBounds(RectF out);

	public ItemData getData() {
		return data;
	}

	public void setMatrix(ItemMatrix matrix) {
		data.matrix.set(matrix);
		invalidate();
	}

	public void setOnDecorateViewTouchUp(DecorateTouchUpListener listener) {
		touchUpListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(data.matrix);
		drawItem(canvas);
		if (isSelected()) {
			getItemBounds(bounds);
			canvas.drawRect(bounds, selectionPaint);
		}
		canvas.restore();
	}

	boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		data.matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		getItemBounds(bounds);
		return bounds.contains(point[0], point[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (!contains(event.getX(), event.getY())) return false;
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setSelected(parent.getChildAt(i) == this);
			}
			travelled = 0;
		}
		transformer.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP) {
			if (touchUpListener != null) touchUpListener.onTouchUp(data);
			if (travelled < ViewConfiguration.get(getContext()).getScaledTouchSlop()) performClick();
		}
		return true;
	}

	@Override
	public void onTransform(TouchTransformer t) {
		travelled += Math.abs(t.getDeltaX()) + Math.abs(t.getDeltaY());
		// a pinch or turn is never a tap
		if (t.getScale() != 1 || t.getRotation() != 0) travelled = Float.MAX_VALUE;
		data.matrix.postTranslate(t.getDeltaX(), t.getDeltaY());
		data.matrix.postScale(t.getScale(), t.getScale(), t.getFocusX(), t.getFocusY());
		data.matrix.postRotate(t.getRotation(), t.getFocusX(), t.getFocusY());
		invalidate();
	}

}
