/*
 * Handles the share-photo dialog's done button: fades the tapped view, dismisses the dialog, then
 * calls the host's showInterstitial, so the host runs after the dismiss request.
 */
package com.synolio.basescanner.notify;

import android.app.AlertDialog;
import android.view.View;

import com.synolio.basescanner.notify.SharePhotoDialog.SharePhotoDialogListener;

class SharePhotoDoneListener implements View.OnClickListener {

    final SharePhotoDialog sharePhotoDialog;
    final AlertDialog dialog;
    final SharePhotoDialogListener listener;

    SharePhotoDoneListener(SharePhotoDialog r, AlertDialog a, SharePhotoDialogListener rd){
        sharePhotoDialog = r;
        dialog = a;
        listener = rd;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(sharePhotoDialog.fadeAnimation);
        dialog.dismiss();

        listener.showInterstitial();
    }
}
