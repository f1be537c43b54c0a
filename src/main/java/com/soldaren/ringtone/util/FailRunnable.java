/*
 * Reports a "fail" download event for the given URL through NetUtils.report; DownloadTask starts
 * it on a new thread.
 */
package com.soldaren.ringtone.util;

class FailRunnable implements Runnable {
	final DownloadManager.DownloadTask owner;
	final String url;

	FailRunnable(final DownloadManager.DownloadTask owner, final String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		NetUtils.report("download", "fail", url);
	}
}
