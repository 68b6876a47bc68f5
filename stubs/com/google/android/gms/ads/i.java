/*
 * Stand-in for the ad SDK's initialiser (no ad server answers here): it records the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    public static String appId;

    public static void a(Context context, String appId) {
        i.appId = appId;
    }
}
