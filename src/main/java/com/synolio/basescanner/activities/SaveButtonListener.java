package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Requests storage permission with code MODE_SAVE. Unlike the other button listeners, no fade runs.
 */
class SaveButtonListener implements View.OnClickListener {
    final MainActivity activity;

    SaveButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestStoragePermission(MainActivity.MODE_SAVE);
        activity.playSound(MainActivity.SAVE_SOUND);
    }
}
