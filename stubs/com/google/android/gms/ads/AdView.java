// Stand-in for the ads SDK's banner view: an empty frame that never loads or shows an ad and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the banner empty: there is no ad to place; a destroyed view takes no more requests. */
    public void loadAd(AdRequest request) {
        if (!destroyed) {
            removeAllViews();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
