/*
 * Plays a local .wav or .raw file through an AudioTrack in streaming 16-bit PCM mode, fed by two
 * worker threads. load opens the decoder, sizes the track and a shared short buffer, then starts a
 * decode thread that fills the buffer and a play thread that writes it to the track. The threads
 * pass the buffer back and forth through this object's monitor: decodeNextChunk waits until
 * bufferedSamples is zero, and writeSamples waits until it is non-zero or decoding has ended.
 * decoderLock and trackLock separately guard the decoder and the track. load first calls
 * stopPlayback, which joins both threads before closing the decoder and releasing the track.
 */
package com.soldaren.ringtone.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;

public class WavPlayer extends BasePlayer {
	private static final String TAG = "WavPlayer";
	/**
	 * load rounds the sample buffer length up to a multiple of this value with a mask, so it must
	 * stay a power of two.
	 */
	private static final int BUFFER_ALIGNMENT = 4096;                //对齐

	/**
	 * Guards audioTrack for the track calls in load, writeSamples, pause, flushTrack, resume and
	 * stopPlayback.
	 */
	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;
	private static WavPlayer instance = null;
	/**
	 * Guards decoder and the reset of the decode state in stopPlayback.
	 */
	private final Object decoderLock = new Object();
	private AudioDecoder decoder;
	/**
	 * decodeNextChunk fills this buffer and writeSamples drains it. A non-zero bufferedSamples
	 * means it holds data that has not yet been written.
	 */
	private short[] sampleBuffer = null;                                //PCM数据
	private int bufferedSamples = 0;                                    //buffer中样本数量

	/**
	 * stopPlayback sets this so both worker loops exit; only load clears it again.
	 */
	private boolean playOver = false;                                //是否结束播放(结束当前文件)
	private boolean decodeFinished = false;                            //是否解码是否结束
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;
	private int seekPosition; //seek位置

	/**
	 * audiotrack中缓存区，以毫秒为单位
	 */
	private int bufferLatencyMs = 0;

	/**
	 * Creates the player on the first call and returns that same object on every later call.
	 */
	public static WavPlayer getInstance() {
		if (instance == null) {
			instance = new WavPlayer();
		}
		return instance;
	}

	@Override
	public int getPosition() {
		if (decoder != null) {
			// Once decoding has ended, the decoder position is returned as is, without subtracting
			// the track latency.
			if (decodeFinished) {
				return decoder.getPosition();
			}

			// Subtracts the track's buffered time and clamps at zero. For example, a decoder at
			// 300 with a latency of 500 reports 0.
			return decoder.getPosition() - bufferLatencyMs >= 0 ? decoder.getPosition() - bufferLatencyMs : 0;
		} else {
			return 0;
		}
	}

	@Override
	public int getDuration() {
		// decoder is only ever created as a WavDecoder, which is why this cast holds.
		return decoder == null ? 0 : ((WavDecoder) decoder).getDurationMillis();
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public int getBufferPosition() {
		return 0;
	}

	@Override
	public void pause() {
		AppLogger.verbose("WavPlayer", "func: pause");
		// Does nothing unless the player is playing. A track that rejects pause is only logged,
		// and the state stays paused.
		if (isPlaying()) {
			setState(STATE_PAUSED); // 暂停
			synchronized (trackLock) {
				if (audioTrack != null) {
					try {
						audioTrack.pause();
					} catch (IllegalStateException e) {
						AppLogger.logException(e);
					}
				}
			}
		}
	}

	public void flushTrack() {
		AppLogger.verbose("WavPlayer", "func:flush");
		// Like pause, this acts only while playing, and it logs an IllegalStateException from the
		// track.
		if (isPlaying()) {
			synchronized (trackLock) {
				if (audioTrack != null) {
					try {
						audioTrack.flush();
					} catch (IllegalStateException e) {
						AppLogger.logException(e);
					}
				}
			}
		}
	}

	/**
	 * 加载本地文件，加载成功，开始播放
	 *
	 * @param path 本地文件路径
	 * @return 0:成功启动
	 * 1：不是wav类型文件
	 * 3：打开文件或读取文件信息错误
	 * 4：打开AudioTrack错误
	 * 5: 创建AudioTrack错误
	 * 6: AudioTrack.play()失败
	 */
	@Override
	public int load(final String path) {
		// stopPlayback sets decoder to null, so the check below always builds a fresh WavDecoder.
		stopPlayback();
		playOver = false;
		int lastDot = path.lastIndexOf(".");
		// The suffix decides the format: "a.WAV" and "b.raw" pass, while "a.mp3" or a name with no
		// dot returns 1.
		if (lastDot == -1) {
			//文件名无法来确定是否是wav
			return 1;
		}

		String extensionName = path.substring(lastDot + 1);
		if (!extensionName.equalsIgnoreCase("wav") && !extensionName.equalsIgnoreCase("raw")) {
			//不是wav文件
			return 1;
		}

		if (decoder == null) {
			decoder = new WavDecoder();
		}

		setState(STATE_LOADING); // 加载中
		AppLogger.verbose("WavPlayer", "play, now load file.");
		int channels;
		int sampleRate;
		int bitrate;
		int duration;
		int samplesPerFrame;

		synchronized (decoderLock) {
			if (decoder.open(path) == -1) {
				setState(STATE_IDLE); // 空闲
				AppLogger.verbose("WavPlayer", "play, load file failed");
				return 3;
			}

			channels = decoder.getChannels();
			sampleRate = decoder.getSampleRate();
			bitrate = decoder.getBitRate();
			duration = ((WavDecoder) decoder).getDurationMillis();
			samplesPerFrame = decoder.getBitDepth();

			// If any of these values is zero, the file is treated as unreadable and load returns
			// 3.
			if (channels == 0 || sampleRate == 0 || bitrate == 0 || duration == 0) {
				setState(STATE_IDLE); // 空闲
				AppLogger.verbose("WavPlayer", "play, read fileinfo failed");
				return 3;
			}
		}
		AppLogger.verbose("WavPlayer", "play, finish loading file.");

		AppLogger.verbose("WavPlayer", "ChannelNum: " + channels + "  SampleRate: " + sampleRate + "  Bitrate: "
				+ bitrate + "  Duration: " + duration + " SamplePerFame: " + samplesPerFrame);

		int mono_stereo;
		// One or zero channels selects mono; any higher count, for example 6, is played as stereo.
		if (channels <= 1) {
			mono_stereo = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else {
			mono_stereo = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}

		// Uses twice the platform minimum buffer size, in bytes.
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, mono_stereo, AudioFormat.ENCODING_PCM_16BIT) << 1;
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
			if (errorListener != null) {
				errorListener.onError(this, bufferSize, 0);
			}
			setState(STATE_IDLE); // 空闲
			AppLogger.warn("WavPlayer", "play, AudioTrack getMinBufferSize failed");
			return 4;
		}

		try {
			audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					sampleRate,
					mono_stereo,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize,
					AudioTrack.MODE_STREAM); // audio track stream mode
			// bufferSize / (sampleRate * channels) * 1000. For example, 16000 bytes at 8000 Hz
			// mono gives 2000; getPosition subtracts this value.
			bufferLatencyMs = (int) (bufferSize / (float) (sampleRate * channels) * 1000.0f);
		} catch (Exception e) {
			AppLogger.logException(e);
			if (errorListener != null) {
				errorListener.onError(this, -1, 0);
			}
			setState(STATE_IDLE); // 空闲
			AppLogger.warn("WavPlayer", "play, new AudioTrack failed");
			return 5;
		}
		AppLogger.verbose("WavPlayer", "audiotrack, buffersize:" + bufferSize);

		// Takes half the byte size as a short count and rounds it up to the alignment. For
		// example, 14000 bytes gives 7000, which rounds up to 8192.
		int newBufferSize = ((((bufferSize >> 1) + BUFFER_ALIGNMENT - 1) & ~(BUFFER_ALIGNMENT - 1)));

		// The existing buffer is reused when its length already matches.
		if (sampleBuffer == null || sampleBuffer.length != newBufferSize) {
			sampleBuffer = null;
			sampleBuffer = new short[newBufferSize];
		}

		AppLogger.verbose("WavPlayer", "audiotrack, new buffersize:" + newBufferSize);

		setState(STATE_READY); // 准备完成
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}

		if (autoStart) {
			synchronized (trackLock) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					AppInfoUtils.reportEvent("AudioTrack.play Error! \nbufferSize = " + newBufferSize + "\npath = " +
							path);
					// Returns before the worker threads exist, so nothing feeds the track after
					// this failure.
					return 6;
				}
			}
			setState(STATE_PLAYING); //开始播放，设置状态
			if (startListener != null) {
				startListener.onPlayStart(this, 0, 1);
			}
		} else {
			// Without autoStart the threads still start, but PlayThread idles while the state is
			// paused.
			setState(STATE_PAUSED); // 暂停
		}

		// The threads start only after the state is set, so PlayThread's first isPaused check sees
		// the final state.
		decodeThread = new DecodeThread();
		decodeThread.setName("decode_thread");
		playThread = new PlayThread();
		playThread.setName("play_thread");
		decodeThread.start();
		playThread.start();

		return 0;
	}

	/**
	 * 将PCM数据buffer
	 */
	synchronized private void writeSamples() {
		// Polls in 10 ms waits until the decoder has produced data or reports the end of the file.
		while (bufferedSamples == 0 && !decodeFinished) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		if (bufferedSamples > 0) {
			int writedSamples;
			synchronized (trackLock) {
				// Rounds an odd count up by one. For example, 4095 becomes 4096, and that many
				// elements of sampleBuffer are written.
				bufferedSamples = (bufferedSamples % 2 == 0) ? bufferedSamples : (bufferedSamples + 1);
				writedSamples = audioTrack.write(sampleBuffer, 0, bufferedSamples);
			}
			// On a write error, bufferedSamples is left set, so decodeNextChunk keeps waiting and
			// the same chunk is written again on the next call.
			if (writedSamples == AudioTrack.ERROR_INVALID_OPERATION ||
					writedSamples == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null) {
					errorListener.onError(this, writedSamples, 0);
				}
				return;
			}
			bufferedSamples = 0;
		} else if (decodeFinished) {
			AppLogger.verbose("WavPlayer", "finish playing, inform the listener");
			seekPosition = 0;
			setState(STATE_FINISHED); // 播放完成
			if (completionListener != null) {
				completionListener.onCompletion(this);
			}
		}
		// Wakes decodeNextChunk if it is waiting for the buffer to empty.
		this.notifyAll();
	}

	synchronized private int decodeNextChunk() {
		// Will not overwrite sampleBuffer until writeSamples has consumed it.
		while (bufferedSamples > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
		int bytesPerFrame;
		synchronized (decoderLock) {
			bufferedSamples = decoder.readShort(sampleBuffer);
			// A read of 0 or -1 counts as the end only if the decoder also reports EOF; otherwise
			// decodeFinished stays false.
			if (bufferedSamples == 0 || bufferedSamples == -1) {
				decodeFinished = decoder.isEof();
				AppLogger.verbose("WavPlayer", "decodingSamples finished, :" + decodeFinished);
				bytesPerFrame = 0;
			} else {
				bytesPerFrame = decoder.getChannels();
			}
		}
		int samplesPerFrame;
		if (bufferedSamples > 0 && bytesPerFrame > 0) {
			// Converts the sample count into frames by dividing by the channel count. For example,
			// 4096 stereo samples returns 2048.
			samplesPerFrame = bufferedSamples / bytesPerFrame;
		} else {
			samplesPerFrame = 0;
		}
		// Wakes writeSamples, which may be waiting for data.
		this.notifyAll();
		return samplesPerFrame;
	}

	private boolean isDecodeFinished() {
		return decodeFinished;
	}

	public void markPlayOver() {
		playOver = true;
	}

	@Override
	public void setDataSource(String path) {
	}

	@Override
	public void release() {
		AppLogger.info("WavPlayer", "func: release");
		reset();
		seekPosition = 0;
		completionListener = null;
		errorListener = null;
		preparedListener = null;
		stateListener = null;
		startListener = null;
	}

	private void stopPlayback() {
		markPlayOver();
		// Both threads are interrupted and joined before the decoder and track are torn down, so
		// neither thread touches them after release.
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playThread = null;
		}

		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.close();
			}
			// The buffer count and end flag are cleared so the next load's threads start from an
			// empty handoff.
			this.bufferedSamples = 0;
			this.decodeFinished = false;
			this.decoder = null;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		// The player ends idle whether or not anything was playing.
		setState(STATE_IDLE); // 空闲
	}

	@Override
	public void reset() {
		AppLogger.info("WavPlayer", "func: reset");
		stopPlayback();
		AppLogger.verbose("WavPlayer", "leave reset.");
	}

	@Override
	public void resume() {
		AppLogger.verbose("WavPlayer", "func: resume");
		// Only a paused player resumes. If the track rejects play, the method returns and the
		// state stays paused.
		if (!isPaused()) {
			AppLogger.verbose("WavPlayer", "not paused");
			return;
		}

		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					AppLogger.logException(e);
					return;
				}
			}
		}
		setState(STATE_PLAYING); // 播放中
	}

	@Override
	public void seekTo(int position) {
		AppLogger.debug("WavPlayer", "seek to :" + position + "  in");
		// seekPosition is cleared to 0 when playback finishes and in release.
		this.seekPosition = position;

		synchronized (decoderLock) {
			if (decoder != null) {
				// Forwards the position to the decoder under decoderLock, so it does not
				// interleave with a readShort in decodeNextChunk.
				decoder.seekTo(position);
			}
		}
		AppLogger.debug("WavPlayer", "seek to :out");
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {

	}

	@Override
	public void setMuted(boolean mute) {

	}

	@Override
	public void setLooping(boolean looping) {

	}

	@Override
	public void setWakeMode(boolean useWakeLock) {

	}

	@Override
	public void setVolume(float v1, float v2) {
		if (audioTrack != null) {
			audioTrack.setStereoVolume(v1, v2);
		}
	}

	@Override
	public int getBitrate() {
		synchronized (decoderLock) {
			return (decoder == null) ? 0 : decoder.getBitRate();
		}
	}

	/**
	 * Decodes chunks every 30 ms until playOver is set, the player is stopped or decoding is
	 * finished. An interrupt from stopPlayback ends the loop through the sleep.
	 */
	class DecodeThread extends Thread {
		private boolean stopRequested = false;

		@Override
		public void run() {
			super.run();

			AppLogger.verbose("WavPlayer", "mPlayOver = " + playOver);
			while (!playOver) {
				if (stopRequested) {
					AppLogger.verbose("WavPlayer", "finish decoding!");
					break;
				}
				if (isStopped()) {
					AppLogger.verbose("WavPlayer", "player is stopped");
					break;
				}
				if (decodeNextChunk() == 0) {
					// Only a zero return is checked against decodeFinished, so a short read that
					// is not at EOF keeps the loop going.
					stopRequested = isDecodeFinished();
				}

				try {
					sleep(30);
				} catch (Exception e) {
					break;
				}

			}
			AppLogger.debug("WavPlayer", "decoder is stopping...");
		}
	}

	/**
	 * Writes decoded chunks to the track every 20 ms, spinning in 100 ms steps while paused. An
	 * interrupt during either sleep ends the thread.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (!playOver && !isStopped()) {
				while (isPaused()) {
					try {
						sleep(100);
					} catch (Exception e) {
						AppLogger.logException(e);
						return;
					}
				}
				writeSamples();

				try {
					sleep(20);
				} catch (Exception e) {
					return;
				}
			}
		}
	}
}
