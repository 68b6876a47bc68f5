package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view and starts the scan. No sound is played here.
 */
class ModeOneClickListener implements View.OnClickListener {
    final MainActivity activity;


    ModeOneClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.onStartPressed();
    }
}
