/*
 * Background thread that removes invalid records from the download database, then posts 206 so the
 * handler closes the progress dialog and shows the finished toast.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.RingDownloadDatabase;

class ClearCacheThread extends Thread {
	final MoreOptionsController controller;

	ClearCacheThread(MoreOptionsController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		RingDownloadDatabase.getInstance(
				controller.activity.getApplicationContext()).cleanInvalidRecords();
		controller.handler.sendEmptyMessage(206);
	}
}
