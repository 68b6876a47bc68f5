/*
 * Dialog button handler that opens the privacy policy URL from string resources in whatever app
 * handles a view intent, then dismisses the dialog.
 */
package com.synolio.basescanner.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.synolio.lie_detector.R;

class PrivacyPolicyListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PrivacyPolicyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.getString(R.string.privacy_policy_url)));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(activity, "Unable to show", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        dialog.dismiss();
    }
}
