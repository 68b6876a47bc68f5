/*
 * Once the sound pool finishes loading a sample, plays the sound held in soundId at full volume
 * and 1.6x rate, then saves and finishes the scan.
 */
package com.synolio.basescanner.activities;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final MainActivity activity;
    final int soundId;

    SoundLoadListener(MainActivity activity, int soundId) {
        this.activity = activity;
        this.soundId = soundId;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        pool.play(soundId, 1, 1, 0, 0, 1.6F);
        activity.saveThenFinishScan();
    }
}
