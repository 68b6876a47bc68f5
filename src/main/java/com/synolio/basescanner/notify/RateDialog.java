/*
 * Shows a non-cancelable dialog asking the user to rate or share the app, sending button taps to
 * the hosting activity through RateDialogListener. Rate and share keep the dialog open; done
 * dismisses it, then asks the host for an interstitial.
 */
package com.synolio.basescanner.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolio.lie_detector.R;

public class RateDialog {

    public interface RateDialogListener {
        void onRate();
        void onShare();
        void showInterstitial();
    }

    AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);

    public RateDialog(final Activity activity){
        // the hosting activity must implement the listener
        final RateDialogListener listener = (RateDialogListener) activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView=activity.getLayoutInflater().inflate(R.layout.alert_rate, null);

        TextView rateTxt = dialogView.findViewById(R.id.txtRate);
        // Literal replace, not formatting: each "$s" in the title becomes the app name.
        rateTxt.setText(activity.getString(R.string.rate_title)
                .replace("$s", activity.getString(R.string.app_name)));

        ImageView rateBtn = dialogView.findViewById(R.id.btnRate);
        rateBtn.setOnClickListener(new RateButtonListener(this, listener));
        ImageView shareBtn = dialogView.findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(new ShareButtonListener(this, listener));

        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.show();

        ImageView doneBtn = dialogView.findViewById(R.id.btnDone);
        // Attached after show() because this listener needs the AlertDialog that show() returns.
        doneBtn.setOnClickListener(new RateDoneListener(this, dialog, listener));
    }
}
