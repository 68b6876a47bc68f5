/*
 * Fades the tapped view and asks the fragment for request code 1, which checks storage read
 * permission before opening the gallery.
 */
package com.synolio.basescanner.photo;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {
    final PhotoFragment fragment;
    AlbumClickListener(PhotoFragment fragment){this.fragment=fragment;}

    @Override
    public void onClick(View view) {
        view.startAnimation(fragment.clickAnimation);
        fragment.checkPermissionAndRun(1);
    }
}
