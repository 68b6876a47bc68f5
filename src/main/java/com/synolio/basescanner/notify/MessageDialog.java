/*
 * Shows a modal message dialog from a custom layout. Its done button fades and dismisses it
 * through MessageDoneListener, the only close path since the dialog is not cancelable.
 */
package com.synolio.basescanner.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolio.lie_detector.R;

public class MessageDialog {

    /**
     * Dims from full to 30% opacity; the done listener reads it.
     */
    AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.3f);

    public MessageDialog(final Activity activity, String txt){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView=activity.getLayoutInflater().inflate(R.layout.alert_standard_message, null);

        TextView messageTxt = dialogView.findViewById(R.id.txtMessage);
        messageTxt.setMovementMethod(new ScrollingMovementMethod());
        // txt must be non-null; an empty string leaves the layout's default text.
        if(txt.length() > 0) {
            messageTxt.setText(txt);
        }

        builder.setView(dialogView);
        builder.setCancelable(false);

        AlertDialog dialog = builder.show();

        ImageView doneBtn = dialogView.findViewById(R.id.btnDone);
        doneBtn.setOnClickListener(new MessageDoneListener(this, dialog));
    }
}
