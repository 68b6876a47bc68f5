/*
 * Dialog button handler that records consent to personalized ads. It writes false to
 * non_personalized in the activity's preferences, sets the SDK status to PERSONALIZED, then
 * dismisses the dialog. It loads no ads and starts nothing else.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class PersonalizedConsentListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ConsentInformation information;

    PersonalizedConsentListener(MainActivity activity, ConsentInformation information) {
        this.activity = activity;
        this.information = information;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putBoolean("non_personalized", false);
        editor.apply();

        information.setConsentStatus(ConsentStatus.PERSONALIZED);
        dialog.dismiss();
    }
}
