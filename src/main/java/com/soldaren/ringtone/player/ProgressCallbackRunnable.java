/*
 * Deferred progress callback: when run executes it reads the owner's position at that moment, not
 * at posting time, and passes it to onProgress.
 */
package com.soldaren.ringtone.player;

class ProgressCallbackRunnable implements Runnable {
	final PlayerBase owner;
	final PlayerBase.ProgressListener listener;
	final PlayerBase player;
	
	ProgressCallbackRunnable(PlayerBase owner, PlayerBase.ProgressListener listener, PlayerBase player) {
		this.owner = owner;
		this.listener = listener;
		this.player = player;
	}
	
	@Override
	public void run() {
		this.listener.onProgress(this.player, this.owner.position);
	}
}
