/*
 * Handles the rate dialog's done button: fades the tapped view, dismisses the dialog, and only
 * then calls the host's showInterstitial, so the host is called after the dismiss request.
 */
package com.synolio.basescanner.notify;

import android.app.AlertDialog;
import android.view.View;

import com.synolio.basescanner.notify.RateDialog.RateDialogListener;

class RateDoneListener implements View.OnClickListener {

    final RateDialog rateDialog;
    final AlertDialog dialog;
    final RateDialogListener listener;

    RateDoneListener(RateDialog r, AlertDialog a, RateDialogListener rd){
        rateDialog = r;
        dialog = a;
        listener = rd;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(rateDialog.fadeAnimation);
        dialog.dismiss();

        listener.showInterstitial();
    }
}
