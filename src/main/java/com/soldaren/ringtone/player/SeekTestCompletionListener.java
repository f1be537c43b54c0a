/*
 * Logs the MediaPlayer completion and stores the current wall-clock time in milliseconds into
 * SeekTester.callbackTime.
 */
package com.soldaren.ringtone.player;

import android.media.MediaPlayer;

import com.soldaren.ringtone.kernel.AppLogger;

final class SeekTestCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		AppLogger.debug("SeekTest", "Got callback");
		SeekTester.callbackTime = System.currentTimeMillis();
	}
}
