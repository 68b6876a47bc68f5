/*
 * Handles the share-photo dialog's share button: starts the dialog's shared fade on the tapped
 * view, then calls the host's onShare; the dialog stays open until done is tapped.
 */
package com.synolio.basescanner.notify;

import android.view.View;

import com.synolio.basescanner.notify.SharePhotoDialog.SharePhotoDialogListener;

class SharePhotoButtonListener implements View.OnClickListener {

    final SharePhotoDialog sharePhotoDialog;
    final SharePhotoDialogListener listener;

    SharePhotoButtonListener(SharePhotoDialog r, SharePhotoDialogListener rd){
        sharePhotoDialog = r;
        listener = rd;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(sharePhotoDialog.fadeAnimation);
        listener.onShare();
    }
}
