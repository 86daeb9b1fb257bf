/*
 * Draws a mask bitmap over an image through a movable gradient, and animates a dim overlay that
 * rises and falls after a gradient is picked. draw() composites inside an offscreen layer: the
 * mask bitmap, plus a dim rectangle while touching or animating, is cut by a DST_IN rectangle
 * painted with the current gradient's shader. handleTouch() drags, pinch-scales and rotates the
 * gradient's matrix starting from a copy saved when the gesture began, then rebinds the shaders
 * and asks the owning view to redraw. startFade() sets alphaStep, which alphaAt() needs, and
 * FadeRunnable then steps progress and the dim alpha until totalSteps.
 */
package com.bramerel.collage.musically.grid.gradient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("FieldCanBeLocal")
public class GradientMaskRenderer {
    private static final String TAG = GradientMaskRenderer.class.getSimpleName();
    /**
     * Both draw paths enlarge the mask bitmap by this factor in each axis, so a 400x400 mask
     * covers 1000x1000 image pixels. Changing it affects renderers built afterwards and every
     * later drawGradientLayer call.
     */
    public static float BITMAP_SCALE = 2.5f;

    Bitmap bitmap;
    int maxAlpha = 230, progress;
    /**
     * frameMs is the length of one fade step; FadeRunnable converts elapsed time into whole steps
     * using it.
     */
    int width, height, frameMs=50;
    int fadeRadius = 8, alphaStep;
    /**
     * With 51 steps, center is 51 / 2 + 1 = 26, and alphaAt builds its ramp around it.
     */
    int totalSteps = 51, center = totalSteps / 2 + 1;
    boolean animating = false;
    View view;
    private Runnable fadeTask = new FadeRunnable();
    int duration = 1500;
    /**
     * Delay between fade frames. Because it is shorter than frameMs, most frames advance progress
     * by the minimum of one step.
     */
    int frameDelay = 12;
    /**
     * Time of the last fade frame, set at construction and after every frame.
     */
    long lastFrameTime = System.nanoTime();

    // matrix
    float angle, startAngle;
    /**
     * Only whether this is null is ever read: a second finger makes it non-null, which enables
     * rotation during a pinch.
     */
    float[] touchPoints = new float[4];
    Matrix imageMatrix = new Matrix();

    // gradients
    EffectSettings currentGradient;
    EffectSettings noneGradient;
    EffectSettings linearGradient;
    EffectSettings radialGradient;

    // paint
    Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint touchDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Copy of the gradient matrix taken when the gesture began. Each move rebuilds from it, so
     * transforms never pile up between events.
     */
    Matrix savedMatrix = new Matrix();
    private PointF midPoint = new PointF();
    private PointF touchStart = new PointF();
    private int touchMode = NONE;
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    /**
     * Finger spacing when the second pointer went down; the pinch scale is the current spacing
     * divided by this.
     */
    float startDistance = 1f;
    boolean touching = false;

    public GradientMaskRenderer(View view, Bitmap bitmap, EffectSettings defaultGradient, int width, int height) {
        this.view = view;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;

        primaryPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        secondaryPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapPaint.setColor(Color.WHITE);
        touchDimPaint.setColor(0xDFFFFFFF);
        dimPaint.setColor(0xDFFFFFFF);
        bitmapPaint.setFilterBitmap(true);

        // create shaders
        linearGradient = new EffectSettings(EffectSettings.EffectMode.LINEAR, width, height);
        radialGradient = new EffectSettings(EffectSettings.EffectMode.RADIAL, width, height);
        noneGradient = new EffectSettings(EffectSettings.EffectMode.NONE, width, height);

        // A linear or radial default replaces the matching preset, so switching back to that mode
        // returns the caller's settings rather than a fresh one. A NONE default becomes current
        // but replaces no preset.
        if (defaultGradient != null) {
            currentGradient = defaultGradient;
            if (defaultGradient.mode == EffectSettings.EffectMode.LINEAR) {
                linearGradient = defaultGradient;
            } else if (defaultGradient.mode == EffectSettings.EffectMode.RADIAL) {
                radialGradient = defaultGradient;
            }
        } else { // no defaults yet
            currentGradient = linearGradient;
        }

        // The paints hold the shader objects themselves, so the shaders must be set again whenever
        // currentGradient or its shaders change.
        primaryPaint.setShader(currentGradient.primaryShader);
        secondaryPaint.setShader(currentGradient.secondaryShader);

        // scale to fit
        imageMatrix.reset();
        imageMatrix.postScale(BITMAP_SCALE, BITMAP_SCALE);
    }

    /**
     * Maps a fade step to the dim alpha. With maxAlpha 230 and alphaStep 230 / 18 = 12, steps up
     * to 16 rise by 12 each (step 10 gives 120), and step 17 and steps 18 to 34 give 230. Later
     * steps fall as (51 - step) * 12, so step 40 gives 132 and step 51 gives 0.
     */
    int alphaAt(int step) {
        int alpha = 0;
        if (step == center - fadeRadius - 1) {
            alpha = maxAlpha;
        } else if (step < center - fadeRadius) {
            alpha = alphaStep * step;
        } else if (step > center + fadeRadius) {
            alpha = (totalSteps - step) * alphaStep;
        } else {
            alpha = maxAlpha;
        }
        return alpha;
    }

    /**
     * Restarts the fade from step zero. removeCallbacks drops any frame already queued, so
     * restarting mid-fade keeps a single chain of frames.
     */
    public void startFade() {
        progress = 0;
        alphaStep = maxAlpha / (center - fadeRadius);
        animating = true;
        view.removeCallbacks(fadeTask);
        view.post(fadeTask);
    }

    /**
     * draws the bitmap masked by the current gradient
     */
    public void draw(Canvas canvas, Bitmap bitmap, int bmpWidth, int bmpHeight) {
        // In NONE mode nothing is added, so only the photo the caller drew is visible.
        if (currentGradient.mode != EffectSettings.EffectMode.NONE) {
            // The layer confines DST_IN to the mask content; without it the shader rectangle would
            // also cut into the photo already on the canvas. Restoring composites the layer back
            // through bitmapPaint.
            int layer = canvas.saveLayer(0f, 0f, bmpWidth, bmpHeight, bitmapPaint, Canvas.ALL_SAVE_FLAG);

            // During a touch the mask bitmap is left out, so only the dim rectangle, shaped by the
            // gradient, shows where the gradient sits.
            if (!touching && bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            }

            if (touching) {
                canvas.drawRect(0f, 0f, bmpWidth, bmpHeight, touchDimPaint);
            } else if (animating) {
                canvas.drawRect(0f, 0f, bmpWidth, bmpHeight, dimPaint);
            }
            // paint apply layer
            if (!touching && !(animating)) {
                canvas.drawRect(0f, 0f, bmpWidth, bmpHeight, primaryPaint);
            } else { // touching or animating
                canvas.drawRect(0f, 0f, bmpWidth, bmpHeight, secondaryPaint);
            }

            canvas.restoreToCount(layer);
        }
    }

    /**
     * used to draw more than one
     */
    public static void drawGradientLayer(Canvas canvas, Bitmap bitmap, int bmpWidth, int bmpHeight, EffectSettings gradient) {
        // only draw if selected
        if (gradient.mode != EffectSettings.EffectMode.NONE) {
            // paint for bmp and for mask
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Static form of draw()'s idle path. It uses fresh paints and a matrix scaled by
            // BITMAP_SCALE and reads no renderer state, so repeated calls can layer several
            // gradients onto one canvas.
            p.setFilterBitmap(true);

            // alpha mask
            int layer = canvas.saveLayer(0f, 0f, bmpWidth, bmpHeight, p, Canvas.ALL_SAVE_FLAG);

            Matrix mat = new Matrix();
            mat.postScale(BITMAP_SCALE, BITMAP_SCALE);

            // draw the background
            canvas.drawBitmap(bitmap, mat, p);

            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShader(gradient.primaryShader);
            p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));

            // draw the mask
            canvas.drawRect(0f, 0f, bmpWidth, bmpHeight, p);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Linear and radial restart the fade; NONE switches without one. Any other value, null
     * included, keeps the current gradient but still rebinds the shaders and redraws.
     */
    public void setGradientType(EffectSettings.EffectMode mode) {

        if (mode == EffectSettings.EffectMode.LINEAR) {
            currentGradient = linearGradient;
            startFade();
        } else if (mode == EffectSettings.EffectMode.RADIAL) {
            currentGradient = radialGradient;
            startFade();
        } else if (mode == EffectSettings.EffectMode.NONE) {
            currentGradient = noneGradient;
        }

        primaryPaint.setShader(currentGradient.primaryShader);
        secondaryPaint.setShader(currentGradient.secondaryShader);
        // postInvalidate is used rather than invalidate, so this may be called off the UI thread.
        view.postInvalidate();
    }

    /**
     * @return true if touch was handled
     */
    public boolean handleTouch(MotionEvent event) {

        // Returns true only outside NONE mode, so in NONE mode touches go on to other handlers.
        // Coordinates are taken in image pixels, as GradientImageView supplies them.
        boolean handled = false;
        if (currentGradient.mode != EffectSettings.EffectMode.NONE) {
            handled = true;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // A first finger starts a drag, measured from this point and applied to a
                    // saved copy of the matrix.
                    touching = true;
                    savedMatrix.set(currentGradient.matrix);
                    touchStart.set(event.getX(), event.getY());
                    touchMode = DRAG;
                    touchPoints = null;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Spacings of 10 pixels or less do not start a pinch, which keeps the later
                    // division by startDistance away from tiny values; in that case the gesture
                    // stays a drag.
                    startDistance = computeDistance(event);
                    if (startDistance > 10f) {
                        savedMatrix.set(currentGradient.matrix);
                        computeMidpoint(midPoint, event);
                        touchMode = ZOOM;
                    }
                    touchPoints = new float[4];
                    touchPoints[0] = event.getX(0);
                    touchPoints[1] = event.getX(1);
                    touchPoints[2] = event.getY(0);
                    touchPoints[3] = event.getY(1);
                    // startAngle anchors rotation: each later move rotates by the change in finger
                    // angle since this point.
                    startAngle = computeAngle(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Any lifted pointer ends the gesture and clears touching, so draw() goes back
                    // to its idle or fade path.
                    touchMode = NONE;
                    touching = false;
                    touchPoints = null;
                    break;

                case MotionEvent.ACTION_UP:
                    touchMode = NONE;
                    touching = false;
                    touchPoints = null;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Pinch scale is the spacing ratio about the starting midpoint (100 to 150
                    // pixels gives 1.5). Rotation is the angle change about the image centre. Both
                    // are applied to the saved matrix. A pinch seen with any other pointer count
                    // falls through to the drag below.
                    if (touchMode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = computeDistance(event);
                        currentGradient.matrix.set(savedMatrix);
                        if (newDist > 10f) {
                            float scale = newDist / startDistance;
                            currentGradient.matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        if (touchPoints != null) {
                            // compute the angle
                            angle = computeAngle(event);
                            currentGradient.matrix.postRotate(angle - startAngle, width / 2, height / 2);
                            break;
                        }
                    }
                    // After a finger lifts, moves wait for a new down.
                    if (touchMode == NONE) break;
                    // otherwise drag from the saved matrix
                    currentGradient.matrix.set(savedMatrix);
                    // The drag offset is measured from the down point, not the last move: a down
                    // at (100, 200) and a move to (130, 180) translate the saved matrix by (30,
                    // -20).
                    float x = event.getX();
                    float y = event.getY();
                    currentGradient.matrix.postTranslate(x - touchStart.x, y - touchStart.y);
                    break;
            }
            // Runs for every action, including those the switch ignores. The shaders are read
            // again afterwards, so whatever update() leaves in the settings reaches the paints.
            currentGradient.update();

            // update the shaders
            primaryPaint.setShader(currentGradient.primaryShader);
            secondaryPaint.setShader(currentGradient.secondaryShader);
            view.postInvalidate();
        }
        return handled;
    }

    /**
     * Averages the first two pointers; the result is the pivot for pinch scaling.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * @return angle in range 180 to -180
     */
    private float computeAngle(MotionEvent event) {
        // Direction of the first pointer as seen from the second: pointer 0 at (200, 100) and
        // pointer 1 at (100, 100) give atan2(0, 100) = 0 degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * Spacing of the first two pointers; it is called only once a second pointer is down or two
     * are present.
     */
    private float computeDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * One fade frame: it converts the time since the last frame into whole 50 ms steps (at least
     * one), advances progress and sets the dim alpha. It reposts itself every frameDelay until
     * progress reaches totalSteps; for example, 120 ms since the last frame gives 2 steps.
     */
    class FadeRunnable implements Runnable {
        public void run() {
            boolean post;
            long now = System.nanoTime();
            float deltaMs = (now - lastFrameTime) / 1000000f;
            int delta = (int) (deltaMs / frameMs);
            if (delta <= 0) delta = 1;

            // The first frame always advances by exactly one, so a long gap since construction or
            // the previous fade cannot skip the start of the ramp.
            if (progress == 0) {
                progress++;
            } else {
                progress += delta;
            }

            int alpha = alphaAt(progress);
            boolean changed = dimPaint.getAlpha() != alpha;

            dimPaint.setAlpha(alpha);

            // Reaching totalSteps ends the fade: animating turns false, so draw() goes back to the
            // primary shader.
            if (progress >= totalSteps) {
                animating = false;
                post = false;
            } else {
                post = true;
            }

            if (post) view.postDelayed(this, frameDelay);
            // Plateau frames skip invalidating, as the dim alpha does not change there; the frame
            // that enters it changes it.
            if (alpha != maxAlpha || changed) view.invalidate();

            // Stamped after the frame's work, so the next frame measures the gap between frames.
            lastFrameTime = System.nanoTime();
        }
    }
}
