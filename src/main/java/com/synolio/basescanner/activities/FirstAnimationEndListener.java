package com.synolio.basescanner.activities;

import android.view.animation.Animation;

/**
 * Chains the next step: when the animation ends, the needle swings. Start and repeat events
 * are ignored.
 */
class FirstAnimationEndListener implements Animation.AnimationListener {
    final MainActivity activity;

    FirstAnimationEndListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.swingNeedle();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
