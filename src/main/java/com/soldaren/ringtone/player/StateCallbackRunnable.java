/*
 * Deferred state callback that holds the state captured when setState posted it, so each listener
 * receives that value even if the player's state changes again before run.
 */
package com.soldaren.ringtone.player;

class StateCallbackRunnable implements Runnable {
	final PlayerBase owner;
	final PlayerBase.StateListener listener;
	final PlayerBase player;
	final PlayerBase.PlayState nstate;
	
	StateCallbackRunnable(PlayerBase owner, PlayerBase.StateListener listener, PlayerBase player, PlayerBase.PlayState nstate) {
		this.owner = owner;
		this.listener = listener;
		this.player = player;
		this.nstate = nstate;
	}
	
	@Override
	public void run() {
		this.listener.onStateChanged(this.player, this.nstate);
	}
}
