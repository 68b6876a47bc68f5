/*
 * Acts on the result of a consent information update. It stores in preferences whether the request
 * counts as in the EU and whether ads must be non-personalized, then loads the banner ad and
 * starts Crashlytics. An unknown status inside the EEA instead shows a dialog; its two button
 * listeners read this object's fields to store the choice and continue. A failed update skips
 * preferences and loads both at once.
 */
package com.synolio.basescanner.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class ConsentInfoCallback implements ConsentInfoUpdateListener {
    final ConsentInformation information;
    final SharedPreferences.Editor editor;
    final MainActivity activity;

    ConsentInfoCallback(MainActivity activity, ConsentInformation consentInformation, SharedPreferences.Editor prefsEditor) {
        this.activity = activity;
        this.information = consentInformation;
        this.editor = prefsEditor;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // User's consent status successfully updated.
        if (information.isRequestLocationInEeaOrUnknown()) {
            // A location the SDK cannot place is treated like the EEA here, so the consent branch
            // below also runs for it.
            editor.putBoolean("inEU", true);
            editor.apply();

            switch (consentStatus) {
                case PERSONALIZED:
                    editor.putBoolean("non_personalized", false);
                    editor.apply();
                    break;
                // Returns after the banner load, so this branch does not reach initCrashlytics.
                case NON_PERSONALIZED:
                    editor.putBoolean("non_personalized", true);
                    editor.apply();
                    activity.loadBannerAd();
                    return;
                case UNKNOWN:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("This free app is supported by ads")
                            .setMessage("Can we use your data to show you ads relevant to you & provide analytics?")
                            .setNegativeButton("No, see less relevant ads", new NonPersonalizedDialogListener(this))
                            .setPositiveButton("Yes, see relevant ads", new PersonalizedDialogListener(this));
                    // Not cancelable, so the user must pick a button; no banner loads until one is
                    // pressed.
                    builder.setCancelable(false);
                    builder.show();
                    return;
                default:
                    break;
            }
        } else {
            editor.putBoolean("inEU", false);
            editor.apply();
        }
        activity.loadBannerAd();
        activity.initCrashlytics();
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorType) {
        // User's consent status failed to update.
        Log.d("ERROR", errorType);
        // Preferences keep whatever values earlier runs stored.
        activity.loadBannerAd();
        activity.initCrashlytics();
    }
}
