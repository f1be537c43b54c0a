/*
 * Singleton that captures mono 16-bit microphone audio and encodes it to MP3 while recording.
 * start opens the AudioRecord and the output file, then hands the stream to a RecordThread that
 * reads samples, encodes them and writes the bytes until the volatile recording flag drops. stop
 * clears the flag and joins the thread, so the final flush is on disk before it returns.
 * Mp3Encoder is also used by SeekTester.
 */
package com.soldaren.ringtone.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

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
	/**
	 * Written by the recording thread and read by getDuration; volatile makes each new count
	 * visible across threads.
	 */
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
		// Any earlier session is stopped and released first, so calling start twice never leaves
		// two AudioRecord instances open.
		release();
		sampleCount = 0;
		// getMinBufferSize returns a negative error code for unsupported parameters; the record
		// buffer is twice the minimum.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			return false;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		FileOutputStream out = null;
		try {
			// The output file is opened only when the recorder initialized; either failure leaves
			// out null, which releases the recorder and returns false.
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
		// Clearing the flag ends the thread's loop after its current read; joining before
		// audioRecord.stop lets that read finish and the encoder flush reach the file.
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
		// Converts samples to milliseconds at 44100 Hz, e.g. 88200 samples give 2000 ms; the
		// multiply is done in long.
		return (int) (sampleCount * 1000 / SAMPLE_RATE);
	}

	public synchronized void release() {
		stop();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * 单声道64kbps的mp3编码器，直接用jump3r的Lame（LameEncoder要用javax.sound，手机上没有）
	 */
	static class Mp3Encoder {
		static final int BUFFER_SAMPLES = 16384;
		/**
		 * Output area shared by encode and finish; each call overwrites it, so its returned byte
		 * count must be written out before the next call.
		 */
		final byte[] mp3 = new byte[BUFFER_SAMPLES + 1024];
		private final int[] pcm = new int[BUFFER_SAMPLES];
		private final Lame lame = new Lame();
		private final LameGlobalFlags gfp;

		Mp3Encoder() {
			GainAnalysis ga = new GainAnalysis();
			BitStream bs = new BitStream();
			Presets p = new Presets();
			QuantizePVT qupvt = new QuantizePVT();
			Quantize qu = new Quantize();
			VBRTag vbr = new VBRTag();
			Version ver = new Version();
			ID3Tag id3 = new ID3Tag();
			Reservoir rv = new Reservoir();
			Takehiro tak = new Takehiro();
			MPGLib mpg = new MPGLib();
			// The jump3r modules are wired to each other before lame_init; the settings that
			// follow take effect through lame_init_params.
			lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
			bs.setModules(ga, mpg, ver, vbr);
			id3.setModules(bs, ver);
			p.setModules(lame);
			qu.setModules(bs, rv, qupvt, tak);
			qupvt.setModules(tak, rv, lame.enc.psy);
			rv.setModules(bs);
			tak.setModules(qupvt);
			vbr.setModules(lame, bs, ver);
			gfp = lame.lame_init();
			gfp.num_channels = 1;
			gfp.in_samplerate = SAMPLE_RATE;
			gfp.mode = MPEGMode.MONO;
			gfp.brate = 64;
			gfp.quality = 5;
			id3.id3tag_init(gfp);
			gfp.write_id3tag_automatic = false;
			gfp.findReplayGain = true;
			lame.lame_init_params(gfp);
		}

		/**
		 * 编码count个采样到mp3里，返回写入的字节数
		 */
		int encode(short[] samples, int count) {
			for (int i = 0; i < count; i++)
				pcm[i] = samples[i] << 16;
			return lame.lame_encode_buffer_int(gfp, pcm, pcm, count, mp3, 0, mp3.length);
		}

		int finish() {
			return lame.lame_encode_flush(gfp, mp3, 0, mp3.length);
		}

		void close() {
			lame.lame_close(gfp);
		}
	}

	private class RecordThread extends Thread {
		private final FileOutputStream out;

		RecordThread(FileOutputStream out) {
			this.out = out;
		}

		@Override
		public void run() {
			Mp3Encoder encoder = new Mp3Encoder();
			short[] samples = new short[Mp3Encoder.BUFFER_SAMPLES];
			try {
				while (recording) {
					int count = audioRecord.read(samples, 0, samples.length);
					// A negative count is an AudioRecord error code and ends the loop; zero just
					// reads again.
					if (count < 0)
						break;
					if (count > 0)
						out.write(encoder.mp3, 0, encoder.encode(samples, count));
					sampleCount += count;
				}
				// Runs after the loop ends normally or on a read error, flushing frames the
				// encoder still holds; an IOException skips it.
				out.write(encoder.mp3, 0, encoder.finish());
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
