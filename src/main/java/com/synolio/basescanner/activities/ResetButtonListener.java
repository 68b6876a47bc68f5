package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view, plays RESET_SOUND and resets the scan state.
 */
class ResetButtonListener implements View.OnClickListener {
    final MainActivity activity;

    ResetButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.playSound(MainActivity.RESET_SOUND);
        activity.resetScan();
    }
}
