/*
 * Stand-in for the ad SDK's interstitial ad (no ad server answers here). A request made through
 * a(c_2) counts as a loaded ad; b() shows it by recording that it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public c_2 request;
    public int shownCount;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
        this.request = request;
    }

    public boolean a() {
        return request != null;
    }

    public void b() {
        shownCount++;
    }
}
