package com.soldaren.ringtone.activity.makering;

import android.media.MediaPlayer;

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
        // Runs off the UI thread. mediaPlayer stays null until the seek test finishes and this
        // line is reached.
        fragment.seekTestResult = com.soldaren.ringtone.player.SeekTester.runSeekTest(fragment.getActivity().getPreferences(0));
        System.out.println("Seek test done, creating media player.");
        fragment.mediaPlayer = new MediaPlayer();
    }
}
