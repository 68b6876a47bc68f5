/*
 * Positive button of the consent dialog built in ConsentInfoCallback. Through the host's fields it
 * stores the personalized choice in preferences and the SDK. It then loads the banner and starts
 * Crashlytics, the same two steps the callback runs for a known status.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

class PersonalizedDialogListener implements DialogInterface.OnClickListener {
    final ConsentInfoCallback host;

    PersonalizedDialogListener(ConsentInfoCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = host.activity.prefs.edit();
        editor.putBoolean("non_personalized", false);
        editor.apply();

        host.information.setConsentStatus(ConsentStatus.PERSONALIZED);

        host.activity.loadBannerAd();
        host.activity.initCrashlytics();
        dialog.dismiss();
    }
}
