/*
 * Dialog button handler that reopens the consent dialog through the activity, then dismisses the
 * dialog whose button was pressed.
 */
package com.synolio.basescanner.activities;

import android.content.DialogInterface;

class AdvertSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    AdvertSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showConsentDialog();
        dialog.dismiss();
    }
}
