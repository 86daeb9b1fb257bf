/*
 * Shows a photo scaled to fit a given box and draws a GradientMaskRenderer overlay on top of it.
 * The constructor fixes one fit scale, and three things use it: the measured size, the canvas
 * scale in onDraw, and the inverse mapping of touches. Because of that, the renderer draws and
 * handles touches in image pixels. The renderer's fade is started through a posted task rather
 * than directly in the constructor.
 */
package com.bramerel.collage.musically.grid.gradient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class GradientImageView extends View {
    private static final String TAG = GradientImageView.class.getSimpleName();

    Bitmap image, maskBitmap;
    int imageWidth, imageHeight;
    float viewWidth, viewHeight;
    int scaledWidth, scaledHeight;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float scale = 1;

    GradientMaskRenderer renderer;

    public GradientImageView(Context context, Bitmap image, Bitmap maskBitmap, int width, int height, EffectSettings effect) {
        super(context);

        // With no context or image, no renderer is made and scaledWidth and scaledHeight stay 0,
        // so the view measures 0x0.
        if (context == null || image == null) return;

        this.image = image;
        this.maskBitmap = maskBitmap;
        imageWidth = this.image.getWidth();
        imageHeight = this.image.getHeight();

        renderer = new GradientMaskRenderer(this, this.maskBitmap, effect, imageWidth, imageHeight);

        viewWidth = width;
        viewHeight = height;

        // scale if needed
        scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        // The smaller ratio keeps the whole image inside the box. A 2160x2160 image in a 1080x1920
        // box gives min(0.5, 0.889) = 0.5, so it is shown at 1080x1080.
        scaledWidth = (int) (scale * imageWidth);
        scaledHeight = (int) (scale * imageHeight);

        paint.setFilterBitmap(true);
        post(new StartFadeTask());
    }


    @Override
    public void onDraw(Canvas canvas) {

        canvas.scale(scale, scale);
        canvas.drawBitmap(image, 0, 0, paint);

        // draw the gradient etc
        renderer.draw(canvas, maskBitmap, imageWidth, imageHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view always measures exactly to the scaled image
        // size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
    }

    class StartFadeTask implements Runnable {
        public void run() {
            renderer.startFade();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The renderer works in image pixels, like the scaled canvas in onDraw.
        MotionEvent imageEvent = MotionEvent.obtain(event);
        Matrix toImage = new Matrix();
        toImage.setScale(1 / scale, 1 / scale);
        // With scale 0.5, a touch at (300, 200) reaches the renderer as (600, 400).
        imageEvent.transform(toImage);
        boolean handled = renderer.handleTouch(imageEvent);
        // Only the copy made by obtain() is recycled; the caller's event is left as it was.
        imageEvent.recycle();
        return handled;
    }
}
