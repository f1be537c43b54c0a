/*
 * Runs cleanup of invalid download records off the UI thread and then posts 1130, on which
 * ActivityMessageHandler cancels the progress dialog and shows a toast.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.RingDownloadDatabase;

/**
 * 清除缓存thread class
 */
class CleanCacheThread extends Thread {
	final RingToneDuoduoActivity activity;

	CleanCacheThread(RingToneDuoduoActivity a) {this.activity = a;}

	@Override
	public void run() {
		RingDownloadDatabase ringDownloadDB = RingDownloadDatabase.getInstance(activity.getApplicationContext());
		// The message is sent only after cleanup returns, so the toast marks completion.
		ringDownloadDB.cleanInvalidRecords();
		// 1130: 清除缓存完成
		activity.handler.sendEmptyMessage(1130);
	}
}
