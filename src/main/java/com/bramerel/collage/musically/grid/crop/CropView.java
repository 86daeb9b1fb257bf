/*
 * Displays a bitmap scaled to fit, dims the area outside a rectangular crop region, and draws a
 * 3x3 grid with corner and mid-edge handles. Touches pick a corner, a mid handle in free mode, or
 * the interior. moveHandle resizes and moveCrop translates, both clamped to the frame formed by
 * the scaled bitmap, and both finish with updateHandles. setMode chooses free resizing or a fixed
 * width-to-height ratio, which resets the region through fitToAspect. The get*Pos methods map the
 * region back to source pixels.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import dsa.love.photo.frames.R;

/**
 * CropView - Shows a photo with grid lines and lets user resize the crop region.
 */
public class CropView extends View {

    /**
     * Last touch point during a body drag. Each MOVE shifts the region by the difference and then
     * updates this point.
     */
    float touchDownX;
    float touchDownY;

    Bitmap bitmap;

    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    int viewWidth;
    int viewHeight;

    int bitmapWidth;
    int bitmapHeight;

    /**
     * View pixels per bitmap pixel. It is fixed in the constructor and used both for drawing and
     * for converting the region back to bitmap pixels.
     */
    float scale = 1f;
    /**
     * Scales the bitmap and then shifts it by the inset, so bitmap pixel (0,0) lands at (offsetX,
     * offsetY).
     */
    Matrix drawMatrix;

    /**
     * Recomputed in the constructor as one fifteenth of the smaller view side, rounded down to an
     * even count; for example, 1080 gives 72.
     */
    int margin = 50;

    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint borderPaint;

    int cropInset = 25; // Used to draw with some padding at the edges

    /**
     * Factor from the shown bitmap's pixels to output pixels. It comes from decodeBitmap when
     * loading from a file, and from the outscale argument otherwise.
     */
    public int outputScale = 1;
    int sampleSize;

    /**
     * Size of the whole scaled bitmap, meaning the frame the region lives in, not the current
     * region, and fixed after construction. For example, a 2000x1000 bitmap at scale 0.504 gives
     * 1008 by 504.
     */
    float cropWidth;
    float cropHeight;

    // Handles to resize crop region
    PointF topLeft;
    /**
     * Region corners in view coordinates. Every mutator keeps topLeft.x == bottomLeft.x,
     * topRight.x == bottomRight.x, topLeft.y == topRight.y and bottomLeft.y == bottomRight.y.
     */
    PointF bottomLeft;
    PointF topRight;
    PointF bottomRight;
    PointF initialTopLeft;

    boolean touched = false;

    /**
     * Bottom and right edges of the frame; the top and left edges are offsetY and offsetX.
     * bottomBound is built from offsetX, which equals offsetY.
     */
    int bottomBound;
    int rightBound;

    int offsetX = cropInset;
    int offsetY = offsetX; // Offset to first grid line vertical or horizontal

    /**
     * Mode 0 allows free resizing with mid handles. Modes 1 to 10 lock corner drags to aspect.
     */
    int mode = 0;
    boolean dragging = false;
    /**
     * Region width divided by height in a locked mode; for example, 2.0 means twice as wide as
     * tall.
     */
    float aspect = 1.0f;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint clearPaint;
    /**
     * Handle chosen at touch down and moved by later events. It is null when the touch began on
     * the body or outside the region.
     */
    PointF activeHandle;

    /**
     * Edge midpoints. In free mode, dragging one moves only that edge.
     */
    PointF leftEdgeMid;
    PointF topEdgeMid;
    PointF rightEdgeMid;
    PointF bottomEdgeMid;

    /**
     * Rounded bars drawn at the midpoints. The top and bottom bars are wide, and the left and
     * right bars are tall.
     */
    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;

    float handleRadius = 25f;
    float handleHalfWidth = 15f;
    float handleHalfHeight = 10f;
    float handleCornerRadius = 6f;
    /**
     * Smallest width or height a handle drag may leave. The constructor sets it to a sixth of the
     * smaller view side.
     */
    float minSize = 70f;

    final float handleScale = 2.0f;

    /**
     * @param filePath image file to load when bitmap is null
     */
    public CropView(Context context, String filePath, int width, int height, Bitmap bitmap, int outscale) {
        super(context);

        // Set up brush for grid lines
        gridPaint.setStrokeWidth(3.0f);
        gridPaint.setColor(Color.WHITE);
        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4.0f);

        // Set up brush for corners that drag/resize
        handlePaint.setColor(Color.WHITE);

        // Set up brush for erasing outside portion
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Size margins and handles from the smaller view dimension
        float minDim = Math.min(height, width);

        margin = (int)(minDim / 15.0f);
        // Keeps margin even so that cropInset, half of it, fits exactly on each side: onMeasure
        // adds the full margin while drawing shifts by cropInset. For example, 1065 / 15 = 71
        // becomes 70, giving an inset of 35.
        if (margin % 2 == 1) margin -= 1; // Even margin pixel count

        cropInset = margin / 2;
        offsetX = cropInset;

        offsetY = offsetX;
        handleRadius = offsetX;
        // For a 1080 px side this gives minSize 180, bar half-height 27, bar half-width 36, corner
        // radius 21.6 and handle radius 36.
        minSize = minDim / 6.0f;

        handleHalfHeight = minDim / 40.0f;
        handleHalfWidth = minDim / 30.0f;
        handleCornerRadius = minDim / 50.0f;

        viewWidth = width;
        viewHeight = height;

        if (bitmap == null) {
            int[] scale = new int[1];
            int[] sample = new int[1];
            // One-element arrays carry the output scale and the sample size back out of
            // decodeBitmap.
            this.bitmap = CropUtils.decodeBitmap(filePath, CropUtils.getImageDirectory(context), scale, sample);
            outputScale = scale[0];
            sampleSize = sample[0];
        } else {
            this.bitmap = bitmap;
            outputScale = outscale;
        }

        float buttonSize = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

        // If no bitmap was obtained, the corner points stay null, which onDraw, onTouchEvent and
        // setMode check before touching the region.
        if (this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();

            // Largest scale that fits the bitmap within the width minus margin and within the
            // height minus margin, button row and toolbar. For example, a 2000 px wide bitmap on a
            // 1080 px view gets (1080 − 72) / 2000 = 0.504 if the height allows it.
            scale = Math.min((float)(width - margin) / bitmapWidth,
                    (float)(height - margin - buttonSize - toolbarHeight) / bitmapHeight);

            drawMatrix = new Matrix();
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(offsetX, offsetY);

            cropWidth = Math.round(bitmapWidth * scale);
            cropHeight = Math.round(bitmapHeight * scale);

            initialTopLeft = new PointF(offsetX, offsetY);

            // Set up crop handles
            topLeft = new PointF(offsetX, offsetY);
            // The region starts out covering the whole frame.
            bottomLeft = new PointF(offsetX, offsetY + cropHeight);
            topRight = new PointF(offsetX + cropWidth, offsetY);
            bottomRight = new PointF(offsetX + cropWidth, offsetY + cropHeight);

            // For example, 1008 + 36 = 1044 and 504 + 36 = 540.
            rightBound = (int)(cropWidth + offsetX);
            bottomBound = (int)(cropHeight + offsetX);

            leftEdgeMid = new PointF(offsetX, offsetY + cropHeight / 2.0f);
            rightEdgeMid = new PointF(rightBound, offsetY + cropHeight / 2.0f);
            topEdgeMid = new PointF(offsetX + cropWidth / 2.0f, offsetY);
            bottomEdgeMid = new PointF(offsetX + cropWidth / 2.0f, bottomBound);

            topHandle = new RectF(topEdgeMid.x - handleHalfWidth, topEdgeMid.y - handleHalfHeight,
                    topEdgeMid.x + handleHalfWidth, topEdgeMid.y + handleHalfHeight);
            bottomHandle = new RectF(bottomEdgeMid.x - handleHalfWidth, bottomEdgeMid.y - handleHalfHeight,
                    bottomEdgeMid.x + handleHalfWidth, bottomEdgeMid.y + handleHalfHeight);
            leftHandle = new RectF(leftEdgeMid.x - handleHalfHeight, leftEdgeMid.y - handleHalfWidth,
                    leftEdgeMid.x + handleHalfHeight, leftEdgeMid.y + handleHalfWidth);
            rightHandle = new RectF(rightEdgeMid.x - handleHalfHeight, rightEdgeMid.y - handleHalfWidth,
                    rightEdgeMid.x + handleHalfHeight, rightEdgeMid.y + handleHalfWidth);
        }
    }

    /** Adjust crop region to have requested aspect. */
    private void fitToAspect() {
        // Builds the largest rectangle of the set aspect that fits the frame, centred along the
        // spare axis. With a 1008x504 frame at inset 36 and aspect 1, the ratio 2 exceeds 1, so
        // left = 36 + (1008 − 504) / 2 = 288, right = 792, top = 36 and bottom = 540.
        topLeft.x = cropInset;
        topLeft.y = cropInset;
        bottomLeft.x = cropInset;
        topRight.y = cropInset;
        if (cropWidth / cropHeight > aspect) {
            // Too wide for height
            topLeft.x = bottomLeft.x = offsetX + (cropWidth - Math.round(cropHeight * aspect)) / 2.0f;
            bottomLeft.y = bottomRight.y = bottomBound;
            topRight.x = bottomRight.x = topLeft.x + (cropHeight * aspect);
        } else {
            // Too tall for width
            topLeft.y = topRight.y = offsetY + (cropHeight - Math.round(cropWidth / aspect)) / 2.0f;
            bottomLeft.y = bottomRight.y = topRight.y + (cropWidth / aspect);
            topRight.x = bottomRight.x = rightBound;
        }
        updateHandles();
    }

    /** Update locations of crop mid handles. */
    void updateHandles()
    {
        // Derives the midpoints and the four bar rectangles from the corners. It must run after
        // any corner change, or hit tests and drawing use stale positions.
        rightEdgeMid.x = topRight.x;
        leftEdgeMid.x = topLeft.x;
        topEdgeMid.y = topLeft.y;
        bottomEdgeMid.y = bottomLeft.y;
        rightEdgeMid.y = leftEdgeMid.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2.0f;
        bottomEdgeMid.x = topEdgeMid.x = topLeft.x + (topRight.x - topLeft.x) / 2.0f;

        // The left and right bars swap the half sizes, so each bar runs along its own edge.
        topHandle.set(topEdgeMid.x - handleHalfWidth, topEdgeMid.y - handleHalfHeight,
                topEdgeMid.x + handleHalfWidth, topEdgeMid.y + handleHalfHeight);
        bottomHandle.set(bottomEdgeMid.x - handleHalfWidth, bottomEdgeMid.y - handleHalfHeight,
                bottomEdgeMid.x + handleHalfWidth, bottomEdgeMid.y + handleHalfHeight);
        leftHandle.set(leftEdgeMid.x - handleHalfHeight, leftEdgeMid.y - handleHalfWidth,
                leftEdgeMid.x + handleHalfHeight, leftEdgeMid.y + handleHalfWidth);
        rightHandle.set(rightEdgeMid.x - handleHalfHeight, rightEdgeMid.y - handleHalfWidth,
                rightEdgeMid.x + handleHalfHeight, rightEdgeMid.y + handleHalfWidth);
    }

    /**
     * Moves one handle toward (x, y), clamped to the frame. If the move would leave the width or
     * height below minSize, it is dropped and the corners keep their previous values.
     */
    void moveHandle(PointF handle, float x, float y) {
        // Force x and y bounds to crop
        if (x < offsetX) x = offsetX;
        if (x > rightBound) x = rightBound;
        // offsetX serves as the top edge too, since offsetY is always set equal to it.
        if (y < offsetX) y = offsetX;
        if (y > bottomBound) y = bottomBound;

        // A mid handle moves its corner along one axis only
        if (handle == leftEdgeMid) {
            // The left and top mid handles act through topLeft, and the right and bottom ones
            // through bottomRight.
            handle = topLeft;
            y = topLeft.y;
        } else if (handle == topEdgeMid) {
            handle = topLeft;
            x = topLeft.x;
        } else if (handle == rightEdgeMid) {
            handle = bottomRight;
            y = bottomRight.y;
        } else if (handle == bottomEdgeMid) {
            handle = bottomRight;
            x = bottomRight.x;
        }

        // Lock drag to aspect ratio if set (anything but free aspect)
        if (handle == topLeft) {
            if (mode != 0) {
                // The opposite corner stays fixed, so moving x by d moves y by d / aspect. For
                // example, with aspect 2, a 100 px drag to the right lowers the top by 50 px.
                y = topLeft.y + (x - topLeft.x) / aspect;
                // Keep on canvas
                if (y < offsetX) {
                    y = offsetY;
                    // When the ratio would push the top above the frame, the top is pinned there
                    // and x is recomputed from the fixed right and bottom edges so the ratio still
                    // holds.
                    x = topRight.x - (bottomLeft.y - offsetY) * aspect;
                }
            }
            // Both dimensions must stay at least minSize; otherwise no coordinate changes.
            if (x <= (topRight.x - minSize) && y <= (bottomLeft.y - minSize)) {
                leftEdgeMid.x = bottomLeft.x = topLeft.x = x;
                topEdgeMid.y = topRight.y = topLeft.y = y;
            }
        } else if (handle == bottomLeft) {
            if (mode != 0) {
                // Moving this corner left grows the height downward by the same ratio.
                y = bottomLeft.y + (bottomLeft.x - x) / aspect;
                if (y > bottomBound) {
                    y = bottomBound;
                    x = bottomRight.x - aspect * (bottomBound - topLeft.y);
                }
            }
            if (x <= (bottomRight.x - minSize) && y >= (topLeft.y + minSize)) {
                leftEdgeMid.x = topLeft.x = bottomLeft.x = x;
                bottomEdgeMid.y = bottomRight.y = bottomLeft.y = y;
            }
        } else if (handle == topRight) {
            if (mode != 0) {
                // Moving this corner right raises the top edge by the same ratio.
                y = topRight.y + (topRight.x - x) / aspect;
                if (y < offsetY) {
                    y = offsetY;
                    x = topLeft.x + (bottomRight.y - offsetY) * aspect;
                }
            }
            if (x >= (topLeft.x + minSize) && y <= (bottomRight.y - minSize)) {
                rightEdgeMid.x = bottomRight.x = topRight.x = x;
                topEdgeMid.y = topLeft.y = topRight.y = y;
            }
        } else if (handle == bottomRight) {
            if (mode != 0) {
                // Moving this corner right lowers the bottom edge by the same ratio.
                y = bottomRight.y + (x - bottomRight.x) / aspect;
                if (y > bottomBound) {
                    y = bottomBound;
                    x = bottomLeft.x + aspect * (bottomBound - topRight.y);
                }
            }
            if (x >= (bottomLeft.x + minSize) && y >= (topRight.y + minSize)) {
                rightEdgeMid.x = topRight.x = bottomRight.x = x;
                bottomEdgeMid.y = bottomLeft.y = bottomRight.y = y;
            }
        }
        updateHandles();
    }

    /** Returns the corner handle close enough to the point, or null. */
    PointF findCornerHandle(float x, float y) {
        // A squared-distance test against twice the squared radius, so a touch within radius × √2
        // counts, about 50.9 px for radius 36. Corners are tried in a fixed order and the first
        // hit wins.
        if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y)
                < handleRadius * handleRadius * 2.0f) {
            return topLeft;
        }
        if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y)
                < handleRadius * handleRadius * 2.0f) {
            return bottomLeft;
        }
        if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y)
                < handleRadius * handleRadius * 2.0f) {
            return topRight;
        }
        if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y)
                < handleRadius * handleRadius * 2.0f) {
            return bottomRight;
        }
        return null; // No anchor point is found near the detected point
    }

    /** Returns the mid handle close enough to the point, or null. */
    PointF findEdgeHandle(float x, float y) {
        // Same test as for corners, applied to the midpoints. onTouchEvent only calls it in free
        // mode.
        if ((x - leftEdgeMid.x) * (x - leftEdgeMid.x) + (y - leftEdgeMid.y) * (y - leftEdgeMid.y)
                < handleRadius * handleRadius * 2.0f) {
            return leftEdgeMid;
        }
        if ((x - topEdgeMid.x) * (x - topEdgeMid.x) + (y - topEdgeMid.y) * (y - topEdgeMid.y)
                < handleRadius * handleRadius * 2.0f) {
            return topEdgeMid;
        }
        if ((x - rightEdgeMid.x) * (x - rightEdgeMid.x) + (y - rightEdgeMid.y) * (y - rightEdgeMid.y)
                < handleRadius * handleRadius * 2.0f) {
            return rightEdgeMid;
        }
        if ((x - bottomEdgeMid.x) * (x - bottomEdgeMid.x) + (y - bottomEdgeMid.y) * (y - bottomEdgeMid.y)
                < handleRadius * handleRadius * 2.0f) {
            return bottomEdgeMid;
        }
        return null; // No anchor point is found near the detected point
    }

    boolean isInsideCrop(float x, float y) {
        // All comparisons are strict, so a touch exactly on an edge counts as outside.
        if (x <= topLeft.x) {
            return false;
        }
        if (x >= bottomRight.x) {
            return false;
        }
        if (y <= topLeft.y) {
            return false;
        }
        if (y >= bottomRight.y) {
            return false;
        }
        return true;
    }

    /**
     * Shifts all four corners by one delta, reduced so the region stays inside the frame, which
     * leaves its size unchanged. For example, a left edge at 40 with inset 36 and delta −10 gets
     * delta −4.
     */
    void moveCrop(float deltaX, float deltaY) {
        // Bound by outer frame
        if (topLeft.x + deltaX < offsetX) deltaX = offsetX - topLeft.x;
        if (topLeft.y + deltaY < offsetX) deltaY = offsetX - topLeft.y;
        if (bottomRight.x + deltaX > rightBound) deltaX = rightBound - bottomRight.x;
        if (bottomRight.y + deltaY > bottomBound) deltaY = bottomBound - bottomRight.y;

        topLeft.x += deltaX;
        topLeft.y += deltaY;
        bottomLeft.x += deltaX;
        bottomLeft.y += deltaY;
        topRight.x += deltaX;
        topRight.y += deltaY;
        bottomRight.x += deltaX;
        bottomRight.y += deltaY;
        updateHandles();
    }

    public int getBottomPos() {
        // Converts the view y back to source pixels: subtract the inset, divide by scale, round,
        // then multiply by outputScale. For example, (540 − 36) / 0.504 = 1000. Negative results
        // clamp to 0.
        int fullRes = outputScale * Math.round(((bottomRight.y - offsetY) / scale));
        return fullRes < 0 ? 0 : fullRes;
    }

    public int getLeftPos() {
        // For example, a left edge at 288 gives (288 − 36) / 0.504 = 500.
        int fullRes = outputScale * Math.round(((topLeft.x - offsetX) / scale));
        return fullRes < 0 ? 0 : fullRes;
    }

    public int getRightPos() {
        // For example, a right edge at 792 gives (792 − 36) / 0.504 = 1500.
        int fullRes = outputScale * Math.round((bottomRight.x - offsetX) / scale);
        return fullRes < 0 ? 0 : fullRes;
    }

    public int getTopPos() {
        // Same mapping as getBottomPos, applied to the top edge.
        int fullRes = outputScale * Math.round((topLeft.y - offsetY) / scale);
        return fullRes < 0 ? 0 : fullRes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A recycled bitmap is not drawn, but the overlay and handles below still are.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
            }
        }
        // Without a bitmap no handles were made, so there is no crop region to draw.
        if (topLeft == null) return;

        // Dim the image outside the crop region
        int n = canvas.saveLayer(offsetX, offsetY, rightBound, bottomBound, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The layer spans the frame. It is filled with translucent black, then the region is cut
        // out with the DST_OUT paint, so restoring the layer darkens only the area outside the
        // region.
        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        canvas.restoreToCount(n);

        // Draw 3x3 grid
        float x = topLeft.x;
        // Four passes draw vertical and horizontal lines at 0, 1/3, 2/3 and the full size, and
        // passes 0 and 3 form the border in the thicker paint. For example, a width of 504 from x
        // = 288 puts lines at 288, 456, 624 and 792.
        float y = topLeft.y;

        float stepW = (topRight.x - topLeft.x) / 3;
        float stepH = (bottomLeft.y - topLeft.y) / 3;
        int line = 0;
        while (line < 4) {
            if (line == 0 || line == 3) {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);
            } else {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, gridPaint);
            }
            x += stepW;
            y += stepH;
            line += 1;
        }

        // Draw handles
        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

        // Draw mid handles for free aspect
        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size is the scaled bitmap plus margin, leaving cropInset on every side for
        // the handles. This replaces the size set by the super call.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + margin,
                Math.round(bitmapHeight * scale) + margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pick a corner handle or inside or outside crop region

        // Without a bitmap no handles were made, so there is nothing to move.
        if (topLeft == null) return false;
        final float x = event.getX();
        final float y = event.getY();

        touched = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Corners take priority over mid handles, and both take priority over the body.
                activeHandle = findCornerHandle(x, y);
                if (activeHandle == null) {
                    // Mid handles only exist in free aspect mode
                    if (mode == 0) {
                        activeHandle = findEdgeHandle(x, y);
                    }
                    if (activeHandle == null) {
                        // A touch inside starts a body drag. A touch outside sets dragging to
                        // false, so later moves reach moveHandle with a null handle, which changes
                        // no corner.
                        dragging = isInsideCrop(x, y);
                        touchDownX = x;
                        touchDownY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing a handle stops here. The handle stays in activeHandle until the next
                // touch down.
                if (activeHandle != null) {
                    dragging = false;
                    break;
                }
                // Once dragging is cleared, the fall-through reaches the else branch with a null
                // handle, which only refreshes the midpoints.
                dragging = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The anchor moves with each event, so every delta is measured from the previous
                // event, not from the first touch.
                if (activeHandle == null && dragging) {
                    moveCrop(x - touchDownX, y - touchDownY);
                    touchDownX = x;
                    touchDownY = y;
                } else {
                    touched = true;
                    moveHandle(activeHandle, x, y);
                }
                break;
        }
        postInvalidate();
        // With handles present the event is always consumed, so MOVE and UP events keep arriving.
        return true;
    }

    public void setMode(int mode) {
        // Values outside 0 to 10 keep the previous mode, but the aspect below is still reapplied
        // from that mode.
        if (mode >= 0 && mode < 11) {
            this.mode = mode;
        }
        // Modes 0 and 1 both use 1.0, but only nonzero modes lock drags to it.
        if (this.mode == 0) {
            aspect = 1.0f;
        }
        if (this.mode == 1) {
            aspect = 1.0f;
        } else if (this.mode == 2) {
            // For example, mode 2 is 2:1 wide and mode 3 is 1:2 tall.
            aspect = 2.0f;
        } else if (this.mode == 3) {
            aspect = 1.0f / 2.0f;
        } else if (this.mode == 4) {
            aspect = 3.0f / 2.0f;
        } else if (this.mode == 5) {
            aspect = 2.0f / 3.0f;
        } else if (this.mode == 6) {
            aspect = 4.0f / 3.0f;
        } else if (this.mode == 7) {
            aspect = 3.0f / 4.0f;
        } else if (this.mode == 8) {
            aspect = 4.0f / 5.0f;
        } else if (this.mode == 9) {
            aspect = 5.0f / 7.0f;
        } else if (this.mode == 10) {
            aspect = 16.0f / 9.0f;
        } 

        // A fixed mode resets the region to the largest centred rect of that ratio. Mode 0 keeps
        // the current region, and without handles there is no region.
        if (this.mode != 0 && topLeft != null) {
            fitToAspect();
        }
        postInvalidate();
    }
}
