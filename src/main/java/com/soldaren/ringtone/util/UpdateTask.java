/*
 * Downloads an APK update in the background with resume support, showing an ongoing progress
 * notification and then either a failure notification or a tap-to-install one. prepareDownload
 * derives the cache file name from the URL and restores the lengths saved in preferences under
 * name + ":total" and name + ":current". NetUtils.downloadFile then reports back through the
 * DownloadListener callbacks, which save progress and publish percentages. The static cancelled
 * flag is reset by every constructor call and, once set, suppresses all notifications.
 */
package com.soldaren.ringtone.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

import java.io.File;

public class UpdateTask extends AsyncTask<Void, Integer, Boolean> implements
		DownloadListener {
	private static final String TAG = UpdateTask.class.getSimpleName();

	/**
	 * Separate ids let the progress notification be cancelled without touching the result
	 * notifications.
	 */
	private final int PROGRESS_NOTIFY_ID = 0x782;
	private final int FAIL_NOTIFY_ID = 0x783;
	private final int DONE_NOTIFY_ID = 0x784;

	// 全局参数
	private boolean needsDownload = false;
	private Context context = null;
	private String downloadUrl = null;
	private String cacheName = null;
	private String cachePath = null;

	// 保存下载进度
	public long totalLength = -1;
	public long currentLength = 0;
	public static boolean cancelled = false;

	private NotificationManager notificationManager = null;
	private Notification failNotification = null;
	private Notification doneNotification = null;
	private Notification progressNotification = null;

	private UpdateTask() {

	}

	public UpdateTask(Context context, String url) {
		AppLogger.verbose(TAG, "UpdateTask start!");
		this.context = context;
		cancelled = false;

		downloadUrl = url;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 检查下载地址是否为APK，并读取已保存的下载进度
	 */
	private boolean prepareDownload() {
		// The name is the URL's last path segment in lowercase, so ".../Ring_V2.APK" becomes
		// "ring_v2.apk". A URL that does not end in .apk fails the task before preferences are
		// read.
		cacheName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		cacheName = cacheName.toLowerCase();
		AppLogger.verbose(TAG, "mCacheName = " + cacheName);

		if (!cacheName.endsWith(".apk")) {
			return false;
		}

		cachePath = FileCache.getCacheDir() + cacheName;
		AppLogger.verbose(TAG, "download soft: cachePath = " + cachePath);

		// 获取APK总长和已下载的长度
		totalLength = PrefsHelper.getLong(this.context, cacheName + ":total",
						-1);
		currentLength = PrefsHelper.getLong(this.context, cacheName + ":current",
							0);
		AppLogger.verbose(TAG, "download soft: totalLength = " + totalLength
				+ "; currentLength = " + currentLength);

		needsDownload = true;
		// If the saved current length exceeds the total, the download restarts from 0. Otherwise
		// the cached file must exist, be a writable file and hold exactly currentLength bytes, and
		// if current equals total nothing is downloaded. For example, total 1000 and current 400
		// with a 400-byte file resumes at 400, while a 350-byte file restarts at 0.
		if (totalLength > 0 && currentLength >= 0) {
			/* 如果已下载的长度大于文件总长，则从0开始下载 */
			if (currentLength > totalLength) {
				currentLength = 0;
				totalLength = -1;
			} else {
				/* 检查缓存文件的完整性，如果完整性有问题，则从0开始下载 */
				File f = new File(cachePath);

				if (f.exists() && f.canWrite() && f.isFile()
						&& f.length() == currentLength) {
					if (currentLength == totalLength) {
						// 已经下载完成了
						needsDownload = false;
					}
				} else {
					// 文件不一致，从头开始下载
					currentLength = 0;
				}
			}
		}

		return true;
	}

	/**
	 * 显示升级下载进度的对话框
	 * 
	 * @param percent
	 *            显示的初始百分比
	 */
	private void showProgressNotification(int percent) {
		if (cancelled) {
			return;
		}

		// Tapping the notification reopens the context's own class, reusing the top instance if it
		// is already there.
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		progressNotification = new Notification(R.drawable.icon_download,
				"铃声多多", System.currentTimeMillis());

		AppLogger.verbose(TAG, "package name: " + context.getPackageName());
		progressNotification.contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		progressNotification.contentView = new RemoteViews(
				context.getPackageName(), R.layout.download_notif);
		// The bar's maximum is 100, matching the 0–100 percent that onProgressUpdate reads from
		// progress[1].
		progressNotification.contentView.setProgressBar(R.id.down_progress_bar,
				100, percent, false);
		progressNotification.contentView.setTextViewText(R.id.down_tv,
				"正在下载铃声多多...");

		notificationManager.notify(PROGRESS_NOTIFY_ID, progressNotification);
	}

	/*
	 * 开始下载前显示进度通知
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		showProgressNotification(0);
	}
	
	@Override
    protected Boolean doInBackground(Void... params) {
        return doDownload(params);
    }
	
	@SuppressWarnings("deprecation")
	protected Boolean doDownload(Void... params) {
		/* 检查出错，结束任务 */
		if (!prepareDownload()) {
			return false;
		}
		
		/* 如果已经下载完成就直接返回 */
		if (!needsDownload) {
			publishProgress(100, 100);
			return true;
		}
		
		// currentLength is passed as the resume offset, and the boolean result decides which final
		// notification is shown.
		return NetUtils.downloadFile(context, downloadUrl, cachePath, currentLength,
				this);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
        showResultNotification(result);
    }

	/*
	 * 下载完成结果回调 (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute()
	 */
	protected void showResultNotification(Boolean result) {
		// When cancelled, even the progress notification is left in place.
		if (cancelled) {
			return;
		}

		notificationManager.cancel(PROGRESS_NOTIFY_ID);

		// 下载收尾工作
		if (!result) { /* 异常 */

			Intent it = new Intent(context, context.getClass());
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.putExtra("update_fail", "yes");
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					it, PendingIntent.FLAG_UPDATE_CURRENT);

			failNotification = new Notification(R.drawable.icon, "下载失败",
					System.currentTimeMillis());
			failNotification.flags = failNotification.flags
					| Notification.FLAG_AUTO_CANCEL;
			failNotification.setLatestEventInfo(context, "铃声多多",
					"铃声多多升级失败，请稍后再试", contentIntent);

			notificationManager.notify(FAIL_NOTIFY_ID, failNotification);
		} else {
			// 点击通知安装下载好的APK文件
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(cachePath)),
					"application/vnd.android.package-archive");
			intent.putExtra("down_finish", "yes");

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			doneNotification = new Notification(R.drawable.icon, "下载完毕",
					System.currentTimeMillis());
			doneNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			doneNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			doneNotification.setLatestEventInfo(context, "铃声多多",
					"铃声多多升级包下载完成，点击安装", contentIntent);

			notificationManager.notify(DONE_NOTIFY_ID, doneNotification);
		}
	}

	/*
	 * 升级下载进度条更新 (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] is the scale, always 100 here, and progress[1] is the percent. Updates are
		// skipped when cancellation stopped the notification from being built.
		AppLogger.verbose(TAG, "onProgressUpdate: progress = " + progress[1]);

		// 改变进度条的进度
		if (null != progressNotification) {
			progressNotification.contentView.setProgressBar(
					R.id.down_progress_bar, 100, progress[1], false);

			notificationManager.notify(PROGRESS_NOTIFY_ID, progressNotification);
		}
	}

	@Override
	public void onDownloadCancelled() {
		
	}

	@Override
	public void onBytesReceived(long downSize) {
		// The percent is computed in long arithmetic as current*100/total, so 512000 of 2048000
		// bytes gives 25; this relies on onTotalLength having set a positive total. Saving
		// downSize lets a later run resume from that point.
		this.currentLength = downSize;
		AppLogger.verbose(TAG, "onDownloadProgtess, downSize = "
				+ downSize + ", totalSize = " + totalLength + ", progress = "
				+ currentLength * 100 / totalLength);
		// 保存当前的下载进度
		PrefsHelper.putLong(context, cacheName + ":current", downSize);

		// 显示进度
		int progress = (int) (currentLength * 100 / totalLength);
		publishProgress(100, progress);
	}

	@Override
	public void onDownloadError(int status) {

	}

	@Override
	public void onDownloadComplete() {
		// 保存当前的下载进度为总进度
		PrefsHelper.putLong(context, cacheName + ":current", totalLength);

		publishProgress(100, 100);
	}

	@Override
	public void onTotalLength(long size) {
		// A size that differs from the restored total means a different file, so progress resets
		// to 0; the same size keeps the resume offset.
		PrefsHelper.putLong(context, cacheName + ":total", size);

		if (totalLength != size) {
			totalLength = size;
			currentLength = 0;
		}
	}

}
