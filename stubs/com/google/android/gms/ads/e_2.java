/*
 * Stand-in for the ad SDK's banner view (no ad server answers here): an empty view that keeps
 * the last request it was asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e_2 extends View {
    public c_2 request;

    public e_2(Context context) {
        super(context);
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void a(c_2 request) {
        this.request = request;
    }
}
