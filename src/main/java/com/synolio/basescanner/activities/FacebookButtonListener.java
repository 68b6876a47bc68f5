package com.synolio.basescanner.activities;

import android.view.View;

/**
 * Fades the clicked view and plays FACEBOOK_SOUND before opening Facebook.
 */
class FacebookButtonListener implements View.OnClickListener {
    final MainActivity activity;

    FacebookButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.playSound(MainActivity.FACEBOOK_SOUND);
        activity.openFacebook();
    }
}
