/*
 * Runnable that opens the overflow menu of the activity's toolbar when run.
 */
package com.synolio.basescanner.activities;

class OverlayRunnable implements Runnable {
    final MainActivity activity;

    OverlayRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.toolbar.showOverflowMenu();
    }
}
