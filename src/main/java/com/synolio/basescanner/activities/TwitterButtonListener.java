package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view and plays sound 8 before opening Twitter.
 */
class TwitterButtonListener implements View.OnClickListener {
    final MainActivity activity;

    TwitterButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.playSound(8);
        activity.openTwitter();
    }
}
