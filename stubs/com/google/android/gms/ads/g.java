// Stand-in for the ads SDK's interstitial ad: loading never succeeds, so it never reports loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class g {
    private String unitId;

    public g(Context context) {
    }

    /** Ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Load: no ad is fetched, so the ad stays not loaded. */
    public void a(AdRequest request) {
        if (unitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
    }

    /** Is loaded. */
    public boolean a() {
        return false;
    }

    /** Show: only a loaded ad shows, and none ever loads. */
    public void b() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
