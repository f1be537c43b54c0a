/*
 * Background thread that runs the seek test, stores its result on the record fragment, then
 * creates that fragment's media player.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.Context;
import android.media.MediaPlayer;

import com.soldaren.ringtone.player.SeekTester;

class MediaPlayerInitThread extends Thread
{
    final MakeRingRecordFragment fragment;

    MediaPlayerInitThread(MakeRingRecordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // The fragment must still have an activity here, since the test reads that activity's
        // private preferences.
        fragment.seekTestResult = SeekTester.runSeekTest(fragment.getActivity().getPreferences(Context.MODE_PRIVATE));
        System.out.println("Seek test done, creating media player.");
        fragment.mediaPlayer = new MediaPlayer();
    }
}
