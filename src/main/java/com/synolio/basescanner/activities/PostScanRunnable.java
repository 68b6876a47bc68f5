/*
 * Ends a scan after the delay set in saveThenFinishScan, like onScanComplete but without saving
 * the image.
 */
package com.synolio.basescanner.activities;

import com.synolio.basescanner.notify.RateDialog;
import com.synolio.basescanner.notify.SharePhotoDialog;

class PostScanRunnable implements Runnable {

    final MainActivity activity;

    PostScanRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scanning = false;
        activity.setButtonsEnabled(true);
        if(!activity.isFinishing()){
            // A dialog opens only while the activity is resumed and not finishing; the rate prompt
            // can replace sharing.
            if(activity.resumed) {
                if (activity.shouldShowRatePrompt())
                    new RateDialog(activity);
                else
                    new SharePhotoDialog(activity);
            }
        }
    }
}
