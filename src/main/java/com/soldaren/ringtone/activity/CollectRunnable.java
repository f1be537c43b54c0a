/*
 * Sends one collect report for the stored ring id with 0 as the second argument. It reads the
 * list's source name when the thread runs, not when CollectClickListener was clicked.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

/**
 * 由CollectClickListener在后台线程中运行
 */
class CollectRunnable implements Runnable {
	final CollectClickListener clickListener;
	final int ringId;

	CollectRunnable(CollectClickListener listener, int rid) {
		this.clickListener = listener;
		this.ringId = rid;
	}

	@Override
	public void run() {
		NetUtils.reportCollect(this.ringId, 0, this.clickListener.adapter.ringList.getSourceName());
	}
}
