/*
 * Handles the rate dialog's share button: fades the tapped view with the dialog's shared animation
 * and calls the host's onShare without closing the dialog.
 */
package com.synolio.basescanner.notify;

import android.view.View;

import com.synolio.basescanner.notify.RateDialog.RateDialogListener;

class ShareButtonListener implements View.OnClickListener {

    final RateDialog rateDialog;
    final RateDialogListener listener;

    ShareButtonListener(RateDialog r, RateDialogListener rd){
        rateDialog = r;
        listener = rd;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(rateDialog.fadeAnimation);
        listener.onShare();
    }
}
