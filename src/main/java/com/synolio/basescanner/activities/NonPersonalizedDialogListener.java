/*
 * Negative button of the consent dialog built in ConsentInfoCallback. Through the host's fields it
 * stores the non-personalized choice in preferences and in the SDK, then loads the banner ad.
 * Crashlytics is not started on this path.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

class NonPersonalizedDialogListener implements DialogInterface.OnClickListener {
    final ConsentInfoCallback host;

    NonPersonalizedDialogListener(ConsentInfoCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = host.activity.prefs.edit();
        editor.putBoolean("non_personalized", true);
        editor.apply();

        host.information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);

        host.activity.loadBannerAd();
        dialog.dismiss();
    }
}
