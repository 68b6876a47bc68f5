/*
 * Dialog button handler that resets the SDK consent status to UNKNOWN and dismisses the dialog.
 * Preferences are not touched, so a stored non_personalized value stays as it was.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

class UnknownConsentListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ConsentInformation information;

    UnknownConsentListener(MainActivity activity, ConsentInformation information) {
        this.activity = activity;
        this.information = information;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        information.setConsentStatus(ConsentStatus.UNKNOWN);
        dialog.dismiss();
    }
}
