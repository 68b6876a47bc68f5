package com.synolio.basescanner.activities;

import android.content.DialogInterface;

/**
 * Reopens the consent dialog first, then closes the current one.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showConsentDialog();
        dialog.dismiss();
    }
}
