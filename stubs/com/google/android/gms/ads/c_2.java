/*
 * Stand-in for the ad SDK's ad request and its builder: it holds the extras that each mediation
 * adapter class was given.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    public final Map<Class<?>, Bundle> adapterExtras;

    c_2(Map<Class<?>, Bundle> adapterExtras) {
        this.adapterExtras = adapterExtras;
    }

    public static class a_2 {
        private final Map<Class<?>, Bundle> adapterExtras = new HashMap<>();

        public a_2 a(Class<?> adapterClass, Bundle extras) {
            adapterExtras.put(adapterClass, extras);
            return this;
        }

        public c_2 a() {
            return new c_2(new HashMap<>(adapterExtras));
        }
    }
}
