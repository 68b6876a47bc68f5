/*
 * Fades the tapped view and passes the fragment's current photo to its host listener; that photo
 * is null when no decode has produced one.
 */
package com.synolio.basescanner.photo;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final PhotoFragment fragment;
    DoneClickListener(PhotoFragment fragment){this.fragment=fragment;}

    @Override
    public void onClick(View view) {
        view.startAnimation(fragment.clickAnimation);
        fragment.listener.onPhotoSelected(fragment.photo);
    }
}
