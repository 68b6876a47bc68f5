/*
 * Stand-in for the ad SDK's ad request and its builder: it holds the extras that each mediation
 * adapter class was given.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public final Map<Class<?>, Bundle> adapterExtras;

    AdRequest(Map<Class<?>, Bundle> adapterExtras) {
        this.adapterExtras = adapterExtras;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> adapterExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            adapterExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(adapterExtras));
        }
    }
}
