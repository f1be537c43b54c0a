/*
 * Abstract player base that holds a play state, a position and three listener lists, and delivers
 * PCM, progress and state events to them asynchronously. Subclasses implement load, start, stop
 * and release, and call the protected notify methods and setState. Each of those posts one small
 * Runnable per non-null listener to the Handler instead of calling the listener inline. The
 * Handler is built with no arguments, so it is bound to the Looper of the thread that constructs
 * the player, and callbacks run there later in posting order.
 */
package com.soldaren.ringtone.player;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 音频播放器基类
 */
public abstract class PlayerBase {
	public static final int INVALID_POSITION = -100;
	
	//----------------------------------------------------------------------
	// callback types
	public interface PcmListener {
		public abstract void onPcmData(PlayerBase player, short[] pcmdata);
	}
	
	public interface StateListener {
		public abstract void onStateChanged(PlayerBase player, PlayState state);
	}
	
	public interface ProgressListener {
		public abstract void onProgress(PlayerBase player, long progress);
	}
	
	//----------------------------------------------------------------------
	// data member
	protected Handler handler = new Handler();
	/**
	 * setState assigns this before posting any callback, so getState already returns the new value
	 * while listeners are still waiting to hear of it.
	 */
	public PlayState state = PlayState.none;
	/**
	 * ProgressCallbackRunnable reads this field when its callback runs, so the reported progress
	 * is whatever it holds at that moment.
	 */
	protected int position = 0; // current progress
	//......................................................................
	protected ArrayList<PcmListener> pcmListeners = new ArrayList<>();
	protected ArrayList<ProgressListener> progressListeners = new ArrayList<>();
	protected ArrayList<StateListener> stateListeners = new ArrayList<>();
	
	//----------------------------------------------------------------------
	// class impl
	public enum PlayState {
		none,
		Start,
		Pause,
		Stop,
		Complete,
		Error,
	}
	
	public abstract void start();
	public abstract void stop();
	public abstract void release();
	
	public abstract void load(String path);
	
	/**
	 * Load then start, in that order; both are subclass-defined, so whether start waits for
	 * loading to finish depends on the subclass.
	 */
	public void play(String path) {
		load(path);
		start();
	}
	
	public PlayState getState() {
		return this.state;
	}
	
	/**
	 * Default of 0 for subclasses that do not report a duration.
	 */
	public int getDuration() {
		return 0;
	}
	
	//----------------------------------------------------------------------
	public void addPcmListener(PcmListener listener) {
		// Duplicates and nulls are accepted: a listener added twice is notified twice, one remove
		// call drops only one entry, and null entries are skipped when notifying.
		this.pcmListeners.add(listener);
	}
	
	public void removePcmListener(PcmListener listener) {
		if (this.pcmListeners.contains(listener)) {
			this.pcmListeners.remove(listener);
		}
	}
	
	public void addProgressListener(ProgressListener listener) {
		this.progressListeners.add(listener);
	}
	
	public void removeProgressListener(ProgressListener listener) {
		if (this.progressListeners.contains(listener)) {
			this.progressListeners.remove(listener);
		}
	}
	
	public void addStateListener(StateListener listener) {
		this.stateListeners.add(listener);
	}
	
	public void removeStateListener(StateListener listener) {
		if (this.stateListeners.contains(listener)) {
			this.stateListeners.remove(listener);
		}
	}

	/**
	 * Posts one PcmCallbackRunnable per non-null listener; the listeners run after this method
	 * returns, and all of them receive the same array instance.
	 */
	protected void notifyPcmData(PlayerBase player, short[] pcmdata) {
		Iterator<PcmListener> iter = this.pcmListeners.iterator();
		while (iter.hasNext()) {
			PcmListener listener = iter.next();
			if (listener != null) {
				this.handler.post(new PcmCallbackRunnable(this, listener, player, pcmdata));
			}
		}
	}
	
	/**
	 * Nothing is captured here; each posted callback reads the position only when it runs.
	 */
	protected void notifyProgress(PlayerBase player) {
		Iterator<ProgressListener> iter = this.progressListeners.iterator();
		while (iter.hasNext()) {
			ProgressListener listener = iter.next();
			if (listener != null) {
				this.handler.post(new ProgressCallbackRunnable(this, listener, player));
			}
		}
	}
	
	/**
	 * Each runnable captures its own nstate, so two quick calls deliver both states to listeners
	 * in order, even though the field already holds the second.
	 */
	protected void setState(PlayerBase player, PlayState nstate) {
		this.state = nstate;
		Iterator<StateListener> iter = this.stateListeners.iterator();
		while (iter.hasNext()) {
			StateListener listener = iter.next();
			if (listener != null) {
				this.handler.post(new StateCallbackRunnable(this, listener, player, nstate));
			}
		}
	}
}
