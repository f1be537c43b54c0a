/*
 * Plays mp3 and aac files by decoding them with an AudioDecoder chosen by file extension and
 * streaming 16-bit PCM to an AudioTrack. load opens the file, sizes the track and a shared
 * pcmBuffer, then starts a decode thread and a play thread. decodePcm fills the buffer only when
 * pcmLength is zero, and writePcm drains it only when pcmLength is positive, both under this
 * object's monitor. Separate locks guard the decoder and the track, so that reset, seekTo and
 * queries can reach them. reset stops both threads before closing the decoder and releasing the
 * track.
 */
package com.soldaren.ringtone.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;

/**
 * DuoDuoAudioPlayer
 *
 */
public class DuoAudioPlayer extends BasePlayer {

	/**
	 * Size, in shorts, to which the PCM buffer length is rounded up.
	 */
	private static final int BUFFER_ALIGN = 4096;
	private static final String TAG = "DuoduoAudioPlayer";

	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;

	// 歌曲解码器
	private AudioDecoder decoder;
	private final Object decoderLock = new Object();
	/**
	 * Single-slot hand-off buffer; pcmLength counts its valid shorts and serves as the full or
	 * empty flag between the two threads.
	 */
	private short[] pcmBuffer = null;
	private int pcmLength = 0;

	// 界面是否要求播放结束。
	private boolean playOver = false;

	// 是否已经读到结尾。
	private boolean endOfStream = false;

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	private final Object syncLock = new Object();

	public int getPosition() {
		int ret = 0;
		if (decoder != null) {
			ret = decoder.getPosition();
		}

		return ret;
	}

	public int getDuration() {
		int ret = 0;
		if (decoder != null) {
			// The decoder reports whole seconds, so a 215 s track yields 215000 ms.
			int seconds = decoder.getDuration();
			ret = seconds * 1000;
		}

		return ret;
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public int getBufferPosition() {
		return 0;
	}

	@Override
	public void pause() {
		AppLogger.verbose(TAG, "func: pause");
		if (isPlaying()) {
			setState(STATE_PAUSED);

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

	/**
	 * 装载filePath指向的歌曲文件，并启动解码和播放线程
	 */
	public int load(String filePath) {
		// Stops and joins the previous song's threads and drops the old decoder and track before
		// anything new opens.
		reset();
		playOver = false;
		/*
		 * open file and read property
		 */
		{
			// A path with no dot returns 1, and an extension other than mp3 or aac returns 2.
			int position = filePath.lastIndexOf(".");
			if (position == -1) {
				return 1;
			}
			String ext = filePath.substring(position + 1);
			if (decoder != null) {// check if use current decoder.
				boolean useCurrentDecoder = false;
				String supportTypes[] = decoder.getSupportedFormats();
				for (int i = 0; i < supportTypes.length; ++i) {
					if (supportTypes[i].equalsIgnoreCase(ext)) {
						useCurrentDecoder = true;
						AppLogger.verbose(TAG, "useCurrentDecoder = true!");
						break;
					}
				}
				if (!useCurrentDecoder) {
					decoder = null;
				}
			}
			if (decoder == null) {// create new decoder.
				if (ext.equalsIgnoreCase("mp3")) {
					decoder = new NativeMP3Decoder();
				} else if (ext.equalsIgnoreCase("aac")) {
					decoder = new NativeAACDecoder();
				} else {
					return 2;
				}
			}
			setState(STATUS_LOADING);
			int channelNum = 0;
			int sampleRate = 0;
			int bitRate = 0;
			int duration = 0;
			int pcmSize = 0;
			// load file, time consume.
			AppLogger.verbose(TAG, "play, now load file.");
			synchronized (decoderLock) {
				// A failed open returns 3, and so does a file whose channels, sample rate, bit
				// rate or bit depth read as zero, each time going back to idle.
				if (decoder.open(filePath) == -1) {
					setState(STATUS_IDLE);
					return 3;
				}
				channelNum = decoder.getChannels();
				sampleRate = decoder.getSampleRate();
				bitRate = decoder.getBitRate();
				duration = decoder.getDuration();
				pcmSize = decoder.getBitDepth();
				if (channelNum == 0 || sampleRate == 0 || bitRate == 0 || pcmSize == 0) {
					setState(STATUS_IDLE);
					return 3;
				}
			}
			AppLogger.verbose(TAG, "play, finish loading file.");
			AppLogger.verbose(TAG, "ChannelNum: " + channelNum + "  SampleRate: "
					+ sampleRate + "  Bitrate: " + bitRate + "  Duration: "
					+ duration+" SamplePerFame: "+pcmSize);

			int channelConfig = channelNum <= 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
					: AudioFormat.CHANNEL_CONFIGURATION_STEREO;

			// The track buffer is twice the platform minimum for this rate and channel layout, in
			// bytes.
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
					channelConfig, AudioFormat.ENCODING_PCM_16BIT) * 2;
			AppLogger.verbose(TAG, "play buffer size = " + bufferSize);

			if (bufferSize == AudioTrack.ERROR_BAD_VALUE
					|| bufferSize == AudioTrack.ERROR) {
				if (errorListener != null) {
					errorListener.onError(this, bufferSize, 0);
				}
				setState(STATUS_IDLE);
				return 4;
			}
			// A construction failure goes to the error listener with code -1 and returns 5.
			try{
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
						bufferSize, AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				AppLogger.logException(e);
				if(errorListener!=null){
					errorListener.onError(this, -1, 0);
				}
				setState(STATUS_IDLE);
				return 5;
			}

			// create pcmBuffer.
			pcmSize = (bufferSize >> 1) + BUFFER_ALIGN - 1;
			// Halves the byte size to shorts and rounds up to a multiple of 4096: bufferSize 14112
			// gives 7056, plus 4095 is 11151, masked to 8192.
			pcmSize &= ~(BUFFER_ALIGN - 1); // alignment
			if (pcmBuffer == null || pcmBuffer.length != pcmSize) {
				pcmBuffer = null;
				pcmBuffer = new short[pcmSize];
			}
			setState(STATUS_READY);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			// The track starts before the threads exist; a play failure returns 6 with no thread
			// started, after the state has already become ready.
			if (autoStart) {
				synchronized (trackLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						AppInfoUtils.reportEvent("AudioTrack.play Error! \nbufferSize = "+pcmSize+"\npath = "+filePath);
						return 6;
					}
				}
				setState(STATUS_PLAYING);
				if (startListener != null) {
					startListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(STATUS_PAUSED);
			}
			// Threads start last, once the state is playing or paused, because both loops exit at
			// once on an idle or finished state.
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			playThread = new PlayThread();
			playThread.setName("play_thread");
			decodeThread.start();
			playThread.start();
		}
		return 0;
	}

	/**
	 * 将pcmBuffer中的数据写到AudioTrack中。
	 */
	private synchronized void writePcm() {
		// Waits in 10 ms slices while the slot is empty and the stream has not ended; wait
		// releases the monitor so decodePcm can fill it.
		while (pcmLength == 0 && !endOfStream) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		if (pcmLength > 0) {
			int count, putnum = 0;
			synchronized (trackLock) {
				count = audioTrack.write(pcmBuffer, putnum, pcmLength);
			}
			if (count == AudioTrack.ERROR_INVALID_OPERATION
					|| count == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null) {
					errorListener.onError(this, count, 0);
				}
				return;
			}
			// Clearing the length marks the slot empty, and notifyAll wakes a decodePcm waiting
			// for room.
			pcmLength = 0;
		}
		notifyAll();
	}

	/**
	 * 将数据从解码器获取，放到pcmBuffer中去。
	 * 返回解码得到的每声道样本数，没有解码出数据时返回0。
	 */
	private synchronized int decodePcm() {
		int ret = 0;
		while (pcmLength > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return ret;
			}
		}
		int channelNum;
		synchronized (decoderLock) {
			// readShort returns the number of shorts written; only a zero return with isEof set
			// ends the stream.
			pcmLength = decoder.readShort(pcmBuffer);
			if (pcmLength == 0) {
				endOfStream = decoder.isEof();
				channelNum = 0;
			} else {
				channelNum = decoder.getChannels();
			}
		}
		if (pcmLength > 0 && channelNum > 0) {
			// Converts shorts to samples per channel: 8192 stereo shorts return 4096.
			ret = pcmLength / channelNum;
		}
		notifyAll();
		return ret;
	}

	private boolean isEndOfStream() {
		return endOfStream;
	}

	public void setPlayOver() {
		playOver = true;
	}

	public void setDataSource(String s) {

	}

	public void release() {
		AppLogger.info(TAG, "func: release");
		reset();
		completionListener = null;
		errorListener = null;
		preparedListener = null;
		stateListener = null;
		startListener = null;
	}

	public void reset() {
		AppLogger.info(TAG, "func: reset");
		// playOver is raised before the interrupts so both loops exit on their next check.
		setPlayOver();
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				// Joining both threads before the decoder closes keeps decodePcm off a closed
				// decoder and writePcm off a released track.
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
			pcmLength = 0;
			endOfStream = false;
			decoder = null;
		}
		synchronized (trackLock) {
			try {
				if (audioTrack!= null) {
					audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			} catch (IllegalStateException e) {

			}
			audioTrack = null;
		}

		setState(STATUS_IDLE);
		AppLogger.verbose(TAG, "leave reset.");
	}

	public void resume() {
		AppLogger.verbose(TAG, "func: resume");
		if (!isPaused()) {
			AppLogger.verbose(TAG, "not paused");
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
		setState(STATUS_PLAYING);
	}

	public void seekTo(int ms) {
		// Seeking under decoderLock keeps it from interleaving with readShort on the decode
		// thread.
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.seekTo(ms);
			}
		}
	}

	public void setDisplay(SurfaceHolder surfaceHolder) {

	}

	public void setMuted(boolean fmute) {

	}

	public void setLooping(boolean loop) {

	}

	public void setWakeMode(boolean bScreenOn) {

	}

	public void setVolume(float left, float right) {
		if (audioTrack != null) {
			audioTrack.setStereoVolume(left, right);
		}

	}

	public int getBitrate() {
		synchronized (decoderLock) {
			return decoder != null ? decoder.getBitRate() : 0;
		}
	}

	/**
	 * Drains the slot into the track about every 20 ms until playOver is set or the state is idle
	 * or finished; while paused it sleeps in 100 ms steps, and an interrupt ends it.
	 */
	class PlayThread extends Thread {
		public void run() {
			super.run();
			while (true) {
				if (playOver || isStopped()) {
					break;
				}
				while(isPaused()){
					try{
						Thread.sleep(100);
					}catch (Exception e){
						AppLogger.logException(e);
						return;
					}
				}

				writePcm();
				try{
					Thread.sleep(20);
				}catch (Exception e){
					break;
				}
			}
		}
	}

	/**
	 * Refills the slot about every 30 ms; after a decode returns nothing at end of file, the next
	 * pass sets finished and calls the completion listener on this thread, which also lets
	 * PlayThread exit.
	 */
	class DecodeThread extends Thread {
		private boolean decodeDone = false;
		public void run() {
			super.run();
			AppLogger.verbose(TAG, "mPlayOver = "+playOver);
			while (true) {
				if (playOver) {
					break;
				}
				else if(decodeDone){
					AppLogger.verbose(TAG, "finish decoding!");
					setState(STATE_FINISHED);
					if(completionListener!=null){
						completionListener.onCompletion(DuoAudioPlayer.this);
					}
					break;
				} else if (isStopped()) {
					break;
				}
				int ret = decodePcm();
				if (ret == 0) {
					decodeDone = isEndOfStream();
				}
				try{
					Thread.sleep(30);
				}catch (Exception e){
					break;
				}
				
			}
			AppLogger.debug(TAG, "decoder is stopping...");
		}
	}
}
