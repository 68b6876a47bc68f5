/*
 * Shows a non-cancelable dialog offering to share a photo, forwarding taps to the hosting activity
 * through SharePhotoDialogListener. Share calls back and leaves the dialog open; done dismisses it
 * and requests an interstitial.
 */
package com.synolio.basescanner.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.synolio.lie_detector.R;

public class SharePhotoDialog {

    public interface SharePhotoDialogListener {
        void onShare();
        void showInterstitial();
    }

    private View view;
    AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);

    public SharePhotoDialog(final Activity activity){
        // the hosting activity must implement the listener
        final SharePhotoDialogListener listener = (SharePhotoDialogListener) activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        view = activity.getLayoutInflater().inflate(R.layout.alert_share_photo, null);

        ImageView shareBtn = view.findViewById(R.id.btnShare);
        shareBtn.setOnClickListener(new SharePhotoButtonListener(this, listener));

        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialog = builder.show();

        ImageView doneBtn = view.findViewById(R.id.btnDone);
        // Set after show() since the listener needs the returned AlertDialog.
        doneBtn.setOnClickListener(new SharePhotoDoneListener(this, dialog, listener));
    }
}
