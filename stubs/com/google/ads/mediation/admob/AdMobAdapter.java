/*
 * Stand-in for the ad SDK's mediation adapter class, used as the key of a request's extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
