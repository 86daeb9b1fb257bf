package com.bramerel.collage.musically.grid.framelibrary;

/**
 * One frame: the mask's offset inside the overlay (in overlay pixels), the mask and overlay
 * drawables, and the thumbnail shown in the frame strip.
 */
public class FrameItem {
    public float offsetX, offsetY;
    public int maskResId, overlayResId, imageResId;

    public FrameItem(float offsetX, float offsetY, int maskResId, int overlayResId, int imageResId) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maskResId = maskResId;
        this.overlayResId = overlayResId;
        this.imageResId = imageResId;
    }
}
