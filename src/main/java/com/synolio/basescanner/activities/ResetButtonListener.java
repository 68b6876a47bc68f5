package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view, plays sound 5 and resets the scan state.
 */
class ResetButtonListener implements View.OnClickListener {
    final MainActivity activity;

    ResetButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.playSound(5);
        activity.resetScan();
    }
}
