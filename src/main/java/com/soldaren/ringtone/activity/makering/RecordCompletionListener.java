/*
 * Forwards a media player's playback-completion callback to the record fragment's onPlayCompleted.
 */
package com.soldaren.ringtone.activity.makering;

import android.media.MediaPlayer;

class RecordCompletionListener
    implements MediaPlayer.OnCompletionListener
{
    final MakeRingRecordFragment fragment;

    RecordCompletionListener(MakeRingRecordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mediaPlayer)
    {
        fragment.onPlayCompleted();
    }
}
