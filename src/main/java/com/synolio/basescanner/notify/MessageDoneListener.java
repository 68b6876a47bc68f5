/*
 * Handles the message dialog's done button: it starts the dialog's shared fade on the tapped view,
 * then dismisses the dialog it was given.
 */
package com.synolio.basescanner.notify;

import android.app.AlertDialog;
import android.view.View;

class MessageDoneListener implements View.OnClickListener {

    final MessageDialog messageDialog;
    final AlertDialog dialog;

    MessageDoneListener(MessageDialog r, AlertDialog a){
        messageDialog = r;
        dialog = a;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(messageDialog.fadeAnimation);
        dialog.dismiss();
    }
}
