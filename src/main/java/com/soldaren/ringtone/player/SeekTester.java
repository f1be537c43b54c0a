/*
 * runSeekTest returns the stored answer when PREF_KEY exists; otherwise it encodes a silent MP3 in
 * the cache directory with AudioRecorder.Mp3Encoder, plays only its last half second and times the
 * completion callback, then stores the outcome.
 */
package com.soldaren.ringtone.player;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;

import java.io.FileOutputStream;

/**
 * 测试MediaPlayer在mp3中跳转是否准确：跳到一段静音mp3的末尾附近再播放，看完成回调是否及时到来。
 * 结果存在prefs中，只测一次。
 */
public class SeekTester {
	private static final String TAG = "SeekTest";
	private static final String PREF_KEY = "seek_test_result";
	static volatile long callbackTime;

	public static boolean runSeekTest(SharedPreferences prefs) {
		if (prefs.contains(PREF_KEY))
			return prefs.getBoolean(PREF_KEY, false);
		boolean result = false;
		String path = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "seektest.mp3";
		MediaPlayer player = new MediaPlayer();
		try {
			writeSilence(path, 5);
			player.setDataSource(path);
			player.prepare();
			callbackTime = 0;
			player.setOnCompletionListener(new SeekTestCompletionListener());
			player.seekTo(player.getDuration() - 500);
			long startTime = System.currentTimeMillis();
			player.start();
			// Polls up to 40 times at 50 ms, about 2 s; passing needs the callback within 1500 ms
			// of start.
			for (int i = 0; i < 40 && callbackTime == 0; i++)
				Thread.sleep(50);
			// 跳转准确时，剩下的半秒很快就播完了
			result = callbackTime != 0 && callbackTime - startTime < 1500;
		} catch (Exception e) {
			AppLogger.warn(TAG, "seek test failed: " + e);
		}
		player.release();
		AppLogger.debug(TAG, "seek test result: " + result);
		// The result is saved even after an exception, which leaves it false, so the test never
		// runs again.
		prefs.edit().putBoolean(PREF_KEY, result).commit();
		return result;
	}

	private static void writeSilence(String path, int seconds) throws Exception {
		AudioRecorder.Mp3Encoder encoder = new AudioRecorder.Mp3Encoder();
		short[] pcm = new short[AudioRecorder.Mp3Encoder.BUFFER_SAMPLES];
		FileOutputStream out = new FileOutputStream(path);
		try {
			// The buffer stays all zero, giving silence; 5 s at 44100 Hz is 220500 samples, so 13
			// full buffers of 16384 are encoded before the flush.
			for (int i = 0; i < seconds * AudioRecorder.SAMPLE_RATE / pcm.length; i++)
				out.write(encoder.mp3, 0, encoder.encode(pcm, pcm.length));
			out.write(encoder.mp3, 0, encoder.finish());
		} finally {
			encoder.close();
			out.close();
		}
	}
}
