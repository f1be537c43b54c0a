/*
 * Adapts an Android MediaPlayer to the inherited player interface, turning its completion, error,
 * prepared and buffering callbacks into the inherited state values and listeners. There are two
 * loading paths: load and playAsset prepare synchronously and settle ready, start or pause inline,
 * while setDataSource prepares asynchronously and leaves that work to onPrepared. The preparing
 * flag records which path is active, so onPrepared finishes only the asynchronous one. The
 * loading, pause and resume methods are synchronized on the instance; the other methods are not.
 */
package com.soldaren.ringtone.player;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.SurfaceHolder;

import com.soldaren.ringtone.kernel.AppLogger;

public class SystemMediaPlayer extends BasePlayer implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnPreparedListener {

	private static final String TAG = SystemMediaPlayer.class.getSimpleName();
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * True only after setDataSource; load and playAsset clear it so onPrepared ignores any
	 * callback tied to their synchronous prepare.
	 */
	private boolean preparing;

	public SystemMediaPlayer() {
		// Completion, error and prepared callbacks are registered here.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}

	/**
	 * @param path
	 *            数据源
	 * @return 0 成功；1 失败
	 */
	@Override
	public synchronized int load(String path) {
		int ret = 0;
		AppLogger.info(TAG, "play " + path); //$NON-NLS-1$
		// reset() sets the state to idle and runs setAutoStart(true) before a source is set, since
		// MediaPlayer accepts setDataSource only in its idle state.
		reset();
		preparing = false;
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			setState(STATE_READY);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			// Without auto-start the state becomes paused rather than staying ready.
			if (autoStart) {
				mediaPlayer.start();
				setState(STATE_PLAYING);
				if (startListener != null) {
					startListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(STATE_PAUSED);
			}

		} catch (Exception e) {
			AppLogger.logException(e);
			// Any failure, including one thrown by a listener called above, returns 1, and the
			// state may already read ready or playing by then.
			return 1;
		}

		return ret;
	}

	/**
	 * Same synchronous sequence as load, but the source is the byte range (start offset, length)
	 * inside the asset's file descriptor, and a failure sets ret to 1 instead of returning early.
	 */
	public synchronized int playAsset(AssetFileDescriptor afd) {
		int ret = 0;
		reset();
		preparing = false;
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			setState(STATE_READY);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			if (autoStart) {
				mediaPlayer.start();
				setState(STATE_PLAYING);
				if (startListener != null) {
					startListener.onPlayStart(this, 0, 1);
				}
			} else {
				setState(STATE_PAUSED);
			}
			AppLogger.verbose(TAG, "play ASSET aac success!");
		} catch (Exception e) {
			AppLogger.verbose(TAG, "play ASSET aac failed!");
			AppLogger.logException(e);
			ret = 1;
		}
		return ret;
	}

	@Override
	public synchronized void setDataSource(String path) {
		// Calls mediaPlayer.reset directly, so unlike load the inherited state and auto-start
		// setting are left untouched.
		mediaPlayer.reset();
		preparing = true;
		try {
			mediaPlayer.setDataSource(path);
			// Returns at once; onPrepared finishes the work when preparation completes.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// One retry after a fresh reset; only if that also throws is errorListener told, with
			// what 1 and extra 0.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			} catch (Exception ex) {
				AppLogger.debug(TAG, "play failed: " + path); //$NON-NLS-1$
				AppLogger.logException(ex);
				if (errorListener != null) {
					errorListener.onError(this, 1, 0);
				}
			}
		}
	}

	@Override
	public synchronized void pause() {
		AppLogger.info(TAG, "pause"); //$NON-NLS-1$
		// Only a playing player is paused; otherwise nothing happens, and an IllegalStateException
		// from MediaPlayer is logged with the state left unchanged.
		if (isPlaying()) {
			try {
				mediaPlayer.pause();
				setState(STATE_PAUSED);
			} catch (IllegalStateException e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public synchronized void resume() {
		AppLogger.info(TAG, "resume"); //$NON-NLS-1$
		if (isPaused()) {
			try {
				mediaPlayer.start();
				setState(STATE_PLAYING);
			} catch (IllegalStateException e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public void seekTo(int msec) {
		// The null check covers a call after release; a seek in a MediaPlayer state that rejects
		// it is logged and ignored.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.seekTo(msec);
			} catch (IllegalStateException e) {
				AppLogger.logException(e);
			}
		}
	}

	@Override
	public void setLooping(boolean loop) {
		mediaPlayer.setLooping(loop);
	}

	@Override
	public void setMuted(boolean muted) {
	}

	@Override
	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public void setWakeMode(boolean bstart) {
		// Wake mode is mapped onto keeping the screen on during playback, which only takes effect
		// once a display surface has been set with setDisplay.
		mediaPlayer.setScreenOnWhilePlaying(bstart);
	}

	@Override
	public boolean isPlaying() {
		return this.mediaPlayer.isPlaying();
	}

	@Override
	public void reset() {
		mediaPlayer.reset();
		setState(STATE_IDLE);
		// Because load and playAsset call reset first, setAutoStart(true) runs at the start of
		// each of them.
		this.setAutoStart(true);
	}

	@Override
	public void release() {
		mediaPlayer.release();
		// After release the field is null; seekTo is the only method here that checks for that, so
		// release must be the last call.
		mediaPlayer = null;
		setState(STATE_IDLE);
	}

	@Override
	public int getBufferPosition() {
		return 0;
	}

	@Override
	public int getPosition() {
		return getCurrentPosition();
	}
	
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		int ret = 0;
		// MediaPlayer is queried only while playing or paused; in any other state, such as idle or
		// finished, 0 is returned.
		if (isPlaying() || isPaused()) {
			ret = mediaPlayer.getDuration();

		}
		return ret;
	}

	@Override
	public int getBitrate() {
		return 0;
	}

	//----------------------------------------------------------------------
	// 视频
	@Override
	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The state becomes finished before completionListener runs, so the listener already sees
		// the final state.
		setState(STATE_FINISHED);
		if (completionListener != null) {
			completionListener.onCompletion(this);
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLogger.info(TAG, "onError"); //$NON-NLS-1$
		AppLogger.info(TAG, "what:" + what + " extra:" + extra); //$NON-NLS-1$ //$NON-NLS-2$
		boolean handled = false;
		// These what/extra combinations are treated as handled and are not forwarded; every other
		// combination goes to errorListener.
		if (what == -38 // 0xFFFFFFDA
				|| what == Integer.MIN_VALUE
				|| (what == 1 && extra == Integer.MIN_VALUE)
				// what:1 extra:-2147483648
				|| (what == -1 && extra == 0)) {
			handled = true; // assume handled
		}

		if (!handled) {
			AppLogger.info(TAG, "tell another"); //$NON-NLS-1$
			if (errorListener != null) {
				errorListener.onError(this, what, extra);
			}
		}
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion.
		return true;
	}

	//----------------------------------------------------------------------
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		AppLogger.info(TAG, "func:onBufferingUpdate  percent: " + percent
				+ "  isPlaying:" + isPlaying());
		if (this.progressListener != null) {
			// The buffering percentage, 0 to 100, is forwarded as the progress value, not as a
			// playback position.
			progressListener.onProgress(this, percent);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		AppLogger.info(TAG, "onPrepared"); //$NON-NLS-1$
		// Only the asynchronous preparation started by setDataSource is finished here; for load
		// and playAsset that work is already done.
		if (preparing) {
			setState(STATE_READY);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			try {
				if (autoStart) {
					mediaPlayer.start();
					setState(STATE_PLAYING);
					if (startListener != null) {
						startListener.onPlayStart(this, 0, 1);
					}
				} else {
					setState(STATE_PAUSED);
				}
				// onStateChanged is sent only on the async path, after start or pause has been
				// settled.
				if (stateListener != null) {
					stateListener.onStateChanged(this);

				}

			} catch (Exception e) {
				AppLogger.debug(TAG, "play failed!"); //$NON-NLS-1$
				AppLogger.logException(e);
				if (errorListener != null) {
					errorListener.onError(this, 1, 0);
				}
			}
		}
	}

}
