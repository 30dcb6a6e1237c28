/*
 * Stand-in for the ad service's interstitial ad: it contacts nothing and shows nothing. loadAd marks
 * it loaded and show() uses the load up, so the app's "show if loaded, then load the next" runs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
