package com.bramerel.collage.musically.grid.loader;

import android.content.Context;

/**
 * Purchase check for the ad-free version. This build holds no billing service, so no purchase can
 * be made and ads stay on.
 */
public class AdConfig {
    public static boolean isAdFree(Context context) {
        return false;
    }
}
