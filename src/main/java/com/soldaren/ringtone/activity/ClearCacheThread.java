package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.RingDownloadDatabase;

class ClearCacheThread extends Thread {
	final MoreOptionsController activity;

	ClearCacheThread(MoreOptionsController activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		RingDownloadDatabase.getInstance(
				activity.activity.getApplicationContext()).cleanInvalidRecords();
		activity.handler.sendEmptyMessage(206);
	}
}
