// Stand-in for the ads SDK's interstitial ad: loading never succeeds, so it never reports loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String unitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** No ad is fetched, so the ad stays not loaded. */
    public void loadAd(AdRequest request) {
        if (unitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /** Only a loaded ad shows, and none ever loads. */
    public void show() {
        Log.w("Ads", "The interstitial has not loaded.");
    }
}
