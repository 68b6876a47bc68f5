/*
 * Stand-in for the ad SDK's interstitial ad (no ad server answers here). A request made through
 * loadAd counts as a loaded ad; show() shows it by recording that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public AdRequest request;
    public int shownCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoaded() {
        return request != null;
    }

    public void show() {
        shownCount++;
    }
}
