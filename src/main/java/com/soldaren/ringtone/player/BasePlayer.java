/*
 * Defines the player contract the concrete players implement, while this class keeps the playback
 * state and the listener slots. The state sits behind stateLock so decode, play and UI threads can
 * all read and change it. setState tells the state listener only when the value really changes,
 * and does so outside the lock. The is* helpers read playing, loading, ready, paused, stopped and
 * completed from that one integer, and fadeVolume ramps volume through the subclass setVolume.
 * Subclasses read the protected listener fields directly when events occur, so listeners should be
 * set before loading.
 */
package com.soldaren.ringtone.player;

import android.view.SurfaceHolder;

/**
 * 歌曲播放器抽象类,定义了歌曲播放器所应该拥有的公共方法
 */

public abstract class BasePlayer {

	/**
	 * 播放器状态变为Idle，说明播放器还未开始加载歌曲文件
	 */
	public static final int STATE_IDLE = 0;

	/**
	 * 播放器状态变为loading，说明播放器已经开始加载歌曲文件
	 */
	public static final int STATE_LOADING = 1;

	/**
	 * 播放器状态变为Ready，说明播放器加载完毕，准备就绪，可以开始播放了
	 */
	public static final int STATE_READY = 2;

	/**
	 * 播放器状态变为Paused，说明播放歌曲现在暂停
	 */
	public static final int STATE_PAUSED = 3;

	/**
	 * 播放器状态变为Playing，说明播放歌曲现在正在播放
	 */
	public static final int STATE_PLAYING = 4;

	/**
	 * 播放器状态变为Completed，说明播放歌曲现在已播放完毕
	 */
	public static final int STATE_FINISHED = 5;

	/**
	 * 等于STATE_IDLE
	 */
	public static final int STATUS_IDLE = 0;

	/**
	 * 等于STATE_LOADING
	 */
	public static final int STATUS_LOADING = 1;

	/**
	 * 等于STATE_READY
	 */
	public static final int STATUS_READY = 2;

	/**
	 * 等于STATE_PAUSED
	 */
	public static final int STATUS_PAUSED = 3;

	/**
	 * 等于STATE_PLAYING
	 */
	public static final int STATUS_PLAYING = 4;

	/**
	 * 等于STATE_FINISHED
	 */
	public static final int STATUS_FINISHED = 5;

	/**
	 * Guards only state; every read and write of state goes through getState or setState, which
	 * take this lock.
	 */
	private final Object stateLock = new Object();

	/**
	 * 播放器当前状态
	 */
	private int state = STATE_IDLE;

	/**
	 * 为true，表示歌曲loading完毕后，播放器会处于STATE_PLAYING状态，也就是自动播放
	 * 为false，歌曲loading完毕后，播放器会处于STATE_PAUSED状态
	 */
	protected boolean autoStart = true;

	protected OnPreparedListener preparedListener = null;

	protected OnCompletionListener completionListener = null;

	protected OnErrorListener errorListener = null;

	/**
	 * Called only from setState, and only when the new state differs from the old one.
	 */
	protected OnStateChangeListener stateListener = null;

	protected OnPlayStartListener startListener = null;

	protected OnProgressListener progressListener = null;

	public interface OnProgressListener {
		public void onProgress(BasePlayer player, int milliseconds);
	}

	public interface OnPlayStartListener {
		public void onPlayStart(BasePlayer player, int pcmSize, int channelNum);
	}

	public interface OnStateChangeListener {
		public void onStateChanged(BasePlayer player);
	}

	public interface OnErrorListener {
		public boolean onError(BasePlayer player, int error, int extra);
	}

	public interface OnCompletionListener {
		public void onCompletion(BasePlayer player);
	}

	public interface OnPreparedListener {
		public void onPrepared(BasePlayer player);
	}

	////////////////////////////////////////////////////////////////
	////// 下面声明了播放器的应该拥有的方法，子类可以通过实现，控制播放过程
	/////////////////////////////////////////////////////////////////

	/**
	 * @param play_when_ready 歌曲loading完毕后，是否开始自动播放
	 */
	public void setAutoStart(boolean play_when_ready) {
		autoStart = play_when_ready;
	}

	/**
	 * 回收播放器资源
	 */
	public abstract void release();

	/**
	 * 装载一首拥有filePath路径的歌曲
	 * 
	 * @param filePath 歌曲的绝对路径，该歌曲文件应该已经下载成功
	 * @return 装载成功返回0，否则返回非零值
	 * 
	 */
	public abstract int load(String filePath);

	public abstract void setDataSource(String filePath);

	public abstract void setDisplay(SurfaceHolder sh);

	/**
	 * 停止播放并释放当前歌曲占用的资源，播放器回到STATE_IDLE状态
	 */
	public abstract void reset();

	/**
	 * 停止播放，调用reset后将状态设为STATE_IDLE
	 */
	public void stop() {
		// reset runs first so the subclass tears down before the state becomes idle; setting idle
		// here holds even if a subclass reset leaves the state alone.
		reset();
		setState(STATE_IDLE);
	}

	public abstract void setLooping(boolean looping) ;

	public abstract void setVolume(float left, float right);

	public abstract void setMuted(boolean fMute);

	/**
	 * 恢复播放
	 */
	public abstract void resume();

	public abstract void pause();

	public abstract void seekTo(int ms);

	public abstract int getPosition();

	public abstract int getDuration();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract int getBufferPosition();

	public abstract void setWakeMode(boolean bScreenOn);

	public abstract int getBitrate();

	public int getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	public void setState(int state) {
		int oldState;
		synchronized (stateLock) {
			oldState = this.state;
			this.state = state;
		}
		// The listener runs after the lock is released, so a callback that calls getState or
		// setState cannot block on stateLock; setting the same state twice fires nothing.
		if (oldState != state && stateListener != null) {
			stateListener.onStateChanged(this);
		}
	}

	/**
	 * 判断播放器是否在播放状态
	 * @return 如果播放器状态为STATE_PLAYING，则该方法返回true
	 */
	public boolean isPlaying() {
		if(getState() == STATE_PLAYING)
			return true;
		
		return false;
	}

	/**
	 * 判断播放器是否正在装载歌曲
	 * @return 如果播放器状态为STATE_LOADING，则该方法返回true
	 */
	public boolean isLoading()
	{
		if(getState() == STATE_LOADING)
			return true;
		
		return false;
	}

	public boolean isReady(){
		// Any state numbered at or above STATE_READY counts, so paused, playing and finished all
		// report ready.
		if (getState() >= STATE_READY) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPaused()
	{
		if(getState() == STATE_PAUSED)
			return true;
		return false;
	}

	/**
	 * 判断播放器当前是否没有在播放歌曲
	 * @return 如果播放器状态为STATE_IDLE或者为STATE_FINISHED，则该方法返回true
	 */
	public boolean isStopped() {
		// Idle and finished both count as stopped; the worker threads of DuoAudioPlayer use this
		// as an exit test.
		if (getState() == STATE_IDLE || getState() == STATE_FINISHED) {
			return true;
		}

		return false;
	}

	/**
	 * 判断当前的歌曲是否已经播放完毕
	 * @return 如果播放器状态为STATE_FINISHED，则该方法返回true
	 */
	public boolean isCompleted() {
		if (getState() == STATE_FINISHED) {
			return true;
		}
		return false;
	}

	/**
	 * Blocks the calling thread while it ramps both channels from start to end; when not playing
	 * it sets end at once with no wait.
	 */
	public void fadeVolume(float start, float end) {
		if(!isPlaying()){
			setVolume(end, end);
		} else {
			float deta = end - start;
			// A difference under 0.01 is ignored and the volume is left as it is.
			if(Math.abs(deta)<0.01f){
				return;
			}
			float change = deta / 5;
			int duration = 50;
			int time =0;

			// 分几步渐变音量，每步之间的间隔逐渐缩短。
			while (++time <=5 && duration>0) {
				start += change;
				setVolume(start, start);
				try {
					Thread.sleep(duration);
					duration -= 10;
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}


	public void setPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void setStateListener(OnStateChangeListener l) {
		stateListener = l;
	}

	public void setStartListener(OnPlayStartListener l) {
		startListener = l;
	}

	public void setProgressListener(OnProgressListener l) {
		progressListener = l;
	}
}
