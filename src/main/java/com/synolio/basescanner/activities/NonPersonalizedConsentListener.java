/*
 * Dialog button handler that records the non-personalized ad choice, both in the activity's
 * preferences under non_personalized and with the consent SDK, then dismisses the dialog. Unlike
 * NonPersonalizedDialogListener, it loads no banner ad.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class NonPersonalizedConsentListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ConsentInformation information;

    NonPersonalizedConsentListener(MainActivity activity, ConsentInformation information) {
        this.activity = activity;
        this.information = information;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putBoolean("non_personalized", true);
        editor.apply();

        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        dialog.dismiss();
    }
}
