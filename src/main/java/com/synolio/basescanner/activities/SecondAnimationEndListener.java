package com.synolio.basescanner.activities;

import android.view.animation.Animation;

/**
 * When this animation ends, showSide runs. Start and repeat events are ignored.
 */
class SecondAnimationEndListener implements Animation.AnimationListener {
    final MainActivity activity;

    SecondAnimationEndListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.showSide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
