// Stand-in for the ads SDK's utility holder; only the status bar height helper is used.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowInsets;

public class d_2 {
    public static class g {
        /** Status bar height in px: from the window's insets when attached, else the system dimen, else 0. */
        public static int a(Activity activity) {
            View decor = activity.getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null && insets.getSystemWindowInsetTop() > 0) {
                return insets.getSystemWindowInsetTop();
            }
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }
    }
}
