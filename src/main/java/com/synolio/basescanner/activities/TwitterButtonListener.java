package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view and plays TWITTER_SOUND before opening Twitter.
 */
class TwitterButtonListener implements View.OnClickListener {
    final MainActivity activity;

    TwitterButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.playSound(MainActivity.TWITTER_SOUND);
        activity.openTwitter();
    }
}
