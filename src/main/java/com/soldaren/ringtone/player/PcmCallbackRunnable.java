/*
 * Carries one PCM buffer and its listener so a Handler can run onPcmData later; the array is held
 * by reference, not copied.
 */
package com.soldaren.ringtone.player;

class PcmCallbackRunnable implements Runnable {
	final PlayerBase owner;
	final PlayerBase.PcmListener listener;
	final PlayerBase player;
	final short[] pcmdata;
	
	PcmCallbackRunnable(PlayerBase owner, PlayerBase.PcmListener listener, PlayerBase player, short[] pcmdata) {
		this.owner = owner;
		this.listener = listener;
		this.player = player;
		this.pcmdata = pcmdata;
	}
	
	@Override
	public void run() {
		listener.onPcmData(this.player, this.pcmdata);
	}
}
