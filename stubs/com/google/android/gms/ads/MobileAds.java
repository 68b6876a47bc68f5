/*
 * Stand-in for the ad SDK's initialiser (no ad server answers here): there is nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
