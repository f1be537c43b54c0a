/*
 * Reports a "cache" download event for the given URL through NetUtils.report; DownloadTask starts
 * it on a new thread.
 */
package com.soldaren.ringtone.util;

class CacheRunnable implements Runnable {
	final DownloadManager.DownloadTask owner;
	final String url;

	CacheRunnable(final DownloadManager.DownloadTask owner, final String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		NetUtils.report("download", "cache", url);
	}
}
