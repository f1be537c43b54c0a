/*
 * Posts message 1131 carrying the keyword to the activity's handler for delivery one second later.
 * The thread only schedules the message, and any exception is dropped.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;

class DelayedKeywordSearchThread extends Thread {
	final RingToneDuoduoActivity activity;
	final String keyword;
	DelayedKeywordSearchThread(RingToneDuoduoActivity a, String s) {
		this.activity = a;
		this.keyword = s;
	}

	@Override
	public void run() {
		try {
			Message msg = activity.handler.obtainMessage(1131, keyword);
			activity.handler.sendMessageDelayed(msg, 1000);
		} catch (Exception e) {
		}
	}
}
