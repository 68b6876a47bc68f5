package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Requests storage permission with code 0. Unlike the other mode listeners, no fade runs.
 */
class SaveButtonListener implements View.OnClickListener {
    final MainActivity activity;

    SaveButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestStoragePermission(0);
        activity.playSound(6);
    }
}
