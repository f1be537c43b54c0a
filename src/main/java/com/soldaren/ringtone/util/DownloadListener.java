/*
 * Progress callbacks for one download, which NetUtils.downloadFile calls as it runs and when it
 * ends.
 */
package com.soldaren.ringtone.util;

public interface DownloadListener {
	void onTotalLength(long totalLength);

	void onBytesReceived(long currentLength);

	void onDownloadComplete();

	void onDownloadCancelled();

	void onDownloadError(int errcode);
}
