/*
 * Progress callback that WavSaveThread passes to Wave.process; it ignores the progress value and
 * always returns true.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.util.audio.Wave;

class SaveCallback implements Wave.ProgressCallback {
    final WavSaveThread owner;

    SaveCallback(WavSaveThread owner) {
        this.owner = owner;
    }

    @Override
    public boolean onProgress(double progress) {
        return true;
    }
}
