/*
 * Posts message 1132 carrying the ring id to the activity's handler for delivery one second later.
 * The thread only schedules the message, and any exception is dropped.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;

class DelayedRingIdSearchThread extends Thread {
	final RingToneDuoduoActivity activity;
	final String ringId;
	DelayedRingIdSearchThread(RingToneDuoduoActivity a, String s) {
		this.activity = a;
		this.ringId = s;
	}

	@Override
	public void run() {
		try {
			Message msg = activity.handler.obtainMessage(1132, ringId);
			activity.handler.sendMessageDelayed(msg, 1000);
		} catch (Exception e) {
		}
	}
}
