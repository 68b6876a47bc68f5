/*
 * Handles the rate button: fades the tapped view with the dialog's shared animation and calls the
 * host's onRate, leaving the dialog open.
 */
package com.synolio.basescanner.notify;

import android.view.View;

import com.synolio.basescanner.notify.RateDialog.RateDialogListener;

class RateButtonListener implements View.OnClickListener {

    final RateDialog rateDialog;
    final RateDialogListener listener;

    RateButtonListener(RateDialog r, RateDialogListener rd){
        rateDialog = r;
        listener = rd;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(rateDialog.fadeAnimation);
        listener.onRate();
    }
}
