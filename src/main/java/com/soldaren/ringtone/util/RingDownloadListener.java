/*
 * Callbacks for one ringtone download, each given the DownloadSongInfo whose fields carry the
 * current state.
 */
package com.soldaren.ringtone.util;

/**
 * 铃声下载的回调接口，由RingDownloadDatabase的下载线程调用
 */
public interface RingDownloadListener {
	void onStart(DownloadSongInfo info);

	void onProgress(DownloadSongInfo info);

	void onFinish(DownloadSongInfo info);

	void onError(DownloadSongInfo info, int errorCode);

	void onCancel(DownloadSongInfo info);
}
