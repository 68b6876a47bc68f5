/*
 * Applies a bitmap, which may be null, to the main screen. A non-null bitmap plays a sound and
 * marks the activity ready to scan. It also shows a one-time hint, displays the photo in the frame
 * and swaps in a blinking scan button. The picker fragment is then removed if the activity is
 * resumed.
 */
package com.synolio.basescanner.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.synolio.basescanner.notify.MessageDialog;
import com.synolio.lie_detector.R;

class ScanResultRunnable implements Runnable {
    final MainActivity activity;
    final Bitmap bitmap;

    ScanResultRunnable(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.photoCaptured = false;

        /* Show Start Button and play sound */
        if (bitmap != null) {
            activity.playSound(MainActivity.PICKER_DONE_SOUND);
            activity.readyToScan = true;
            // The hint appears only once, since the flag stays set in preferences after the first
            // display.
            if (!activity.prefs.getBoolean("isPressScanShown", false)) {
                new MessageDialog(activity, activity.getString(R.string.scan_msg));
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putBoolean("isPressScanShown", true);
                editor.apply();
                // A needleSide of 0 is moved to 2 only on that first showing.
                if (activity.needleSide == 0) {
                    activity.needleSide = 2;
                }
            }

            /* Show the resulting image */
            activity.photo.setImageBitmap(bitmap);
            activity.polaroid.setVisibility(View.VISIBLE);
            activity.startButton.startAnimation(activity.blinkAnimation);
            activity.startButton.setImageResource(R.drawable.btn_scan);
        }

        if (activity.resumed) {
            activity.removeFragment("fragPhotoPicker");
        } else {
            activity.photoCaptured = false;
        }
    }
}
