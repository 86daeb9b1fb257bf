package com.bramerel.collage.musically.grid.loader;

import android.content.Context;

/**
 * Purchase check: the app is ad-free only when a purchase has been recorded. Nothing in the app
 * records one, so ads stay on.
 */
public class AdConfig {
    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("ad_free", false);
    }
}
