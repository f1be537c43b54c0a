package com.soldaren.ringtone.activity;

import android.os.Message;

class DelayedSelectThread extends Thread {
	final RingToneDuoduoActivity activity;
	final String text;
	DelayedSelectThread(RingToneDuoduoActivity a, String s) {
		this.activity = a;
		this.text = s;
	}

	@Override
	public void run() {
		try {
			Message msg = activity.handler.obtainMessage(1131, text);
			activity.handler.sendMessageDelayed(msg, 1000);
		} catch (Exception e) {
		}
	}
}
