/*
 * Passes the end of the side's voice clip to onScanComplete, which saves the image and opens a
 * dialog.
 */
package com.synolio.basescanner.activities;

import android.media.MediaPlayer;

class ScanCompletionListener implements MediaPlayer.OnCompletionListener {

    final MainActivity activity;

    ScanCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.onScanComplete();
    }
}
