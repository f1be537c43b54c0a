package com.soldaren.ringtone.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音引擎：从麦克风读取单声道44100Hz 16位PCM，边录边编码成mp3
 */
public class AudioRecorder {
	private static final String TAG = "AudioRecorder";
	static final int SAMPLE_RATE = 44100;

	private static AudioRecorder instance = null;

	private AudioRecord audioRecord;
	private RecordThread recordThread;
	private volatile boolean recording = false;
	private volatile long sampleCount = 0;

	public synchronized static AudioRecorder getInstance() {
		if (instance == null)
			instance = new AudioRecorder();
		return instance;
	}

	/**
	 * 录音文件的路径，放在缓存目录下
	 */
	public String getOutputPath(String ext) {
		return AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "record." + ext;
	}

	/**
	 * 开始一段新的录音，麦克风不可用时返回false
	 */
	public synchronized boolean start() {
		release();
		sampleCount = 0;
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			return false;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		FileOutputStream out = null;
		try {
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				out = new FileOutputStream(getOutputPath("mp3"));
		} catch (IOException e) {
			AppLogger.warn(TAG, "open output file failed: " + e.getMessage());
		}
		if (out == null) {
			release();
			return false;
		}
		audioRecord.startRecording();
		recording = true;
		recordThread = new RecordThread(out);
		recordThread.start();
		return true;
	}

	/**
	 * 停止录音，等编码线程写完mp3文件
	 */
	public synchronized void stop() {
		if (!recording)
			return;
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * 已录下的时长，毫秒
	 */
	public int getDuration() {
		return (int) (sampleCount * 1000 / SAMPLE_RATE);
	}

	public synchronized void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	static LameEncoder newEncoder() {
		return new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
	}

	private class RecordThread extends Thread {
		private final FileOutputStream out;

		RecordThread(FileOutputStream out) {
			this.out = out;
		}

		@Override
		public void run() {
			LameEncoder encoder = newEncoder();
			short[] samples = new short[encoder.getPCMBufferSize() / 2];
			byte[] pcm = new byte[samples.length * 2];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			try {
				while (recording) {
					int count = audioRecord.read(samples, 0, samples.length);
					if (count < 0)
						break;
					for (int i = 0; i < count; i++) {
						pcm[2 * i] = (byte) samples[i];
						pcm[2 * i + 1] = (byte) (samples[i] >> 8);
					}
					if (count > 0)
						out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, count * 2, mp3));
					sampleCount += count;
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} catch (IOException e) {
				AppLogger.warn(TAG, "write mp3 failed: " + e.getMessage());
			} finally {
				encoder.close();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
