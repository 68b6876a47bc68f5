/*
 * Fades the tapped view and asks the fragment for request code 0, which checks camera permission
 * before launching the camera.
 */
package com.synolio.basescanner.photo;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
    final PhotoFragment fragment;

    CameraClickListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        view.startAnimation(fragment.clickAnimation);
        fragment.checkPermissionAndRun(0);
    }
}
