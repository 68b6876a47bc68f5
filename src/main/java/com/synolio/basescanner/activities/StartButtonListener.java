/*
 * Click handler that fades the pressed view and then calls the activity's onStartPressed.
 */
package com.synolio.basescanner.activities;

import android.view.View;

class StartButtonListener implements View.OnClickListener {
    final MainActivity activity;


    StartButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(activity.fadeAnimation);
        activity.onStartPressed();
    }
}
