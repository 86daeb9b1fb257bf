package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bramerel.collage.musically.grid.collage.ImageUtils;

/**
 * Decodes picture files to a size and shows a loaded interstitial.
 */
public class BitmapDecoder {
    /** The file decoded so that neither side is far above size; null when it is not a picture. */
    public static Bitmap decodeFile(String path, int size) {
        return ImageUtils.loadBitmapFromFile(path, size, false);
    }

    /** Like decodeFile, as a mutable bitmap. */
    public static Bitmap decodeScaled(String path, int size) {
        return ImageUtils.loadBitmapFromFile(path, size, true);
    }

    public static void showInterstitial(com.google.android.gms.ads.InterstitialAd ad, Activity activity, String tag) {
        if (ad != null && ad.isLoaded()) ad.show();
    }
}
