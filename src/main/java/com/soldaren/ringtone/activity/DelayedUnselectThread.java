package com.soldaren.ringtone.activity;

import android.os.Message;

class DelayedUnselectThread extends Thread {
	final RingToneDuoduoActivity activity;
	final String text;
	DelayedUnselectThread(RingToneDuoduoActivity a, String s) {
		this.activity = a;
		this.text = s;
	}

	@Override
	public void run() {
		try {
			Message msg = activity.handler.obtainMessage(1132, text);
			activity.handler.sendMessageDelayed(msg, 1000);
		} catch (Exception e) {
		}
	}
}
