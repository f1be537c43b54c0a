/*
 * Downloads APK files into the cache directory in the background, resumes partial downloads, and
 * shows progress, failure and finish notifications. A single manager keeps one DownloadTask per
 * URL in taskMap. Each task checks its saved progress in PrefsHelper, fetches the remaining bytes
 * with an HTTP range request, saves its position as chunks arrive, and on completion installs or
 * offers the APK according to its InstallMode. Listener callbacks send NetUtils reports on
 * separate threads through the small Runnable classes.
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
import com.soldaren.ringtone.kernel.FileUtils;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * APK下载管理：下载到cache/目录，支持断点续传，并在通知栏显示进度、失败和完成通知。
 */

public class DownloadManager {

	/**
	 * Created by the first getInstance call with that call's context; later contexts are ignored.
	 * All tasks use the stored context for notifications, preferences and intents.
	 */
	private static DownloadManager instance = null;
	/**
	 * Incremented for each started task and added to the notification id bases, so concurrent
	 * tasks get separate notifications.
	 */
	private int taskIndex = 0;
	private HashMap<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();
	private Context context;
	/**
	 * Shared by the whole manager rather than held per task. Each call to the four-argument
	 * startDownload overwrites it, and a notifybar task reads the latest value when it finishes.
	 */
	private boolean startAdInstall;
	
	private DownloadManager() {
	}

	private DownloadManager(Context aContext) {
		context = aContext;
	}
	
	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}

		return instance;
	}

	public void startDownload(String url, String appname) {
		synchronized (taskMap) {
			// down soft, file url checked
			try {
				// Built only to validate the URL; a MalformedURLException makes the call return
				// without starting anything.
				new URL(url);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}

			// start new download task unless one is already running for this url
			if (!taskMap.containsKey(url)) {
				DownloadTask dt = new DownloadTask(url,
						appname, taskIndex);
				taskMap.put(url, dt);
				taskIndex++;
				// AsyncTask requires execute to be called on the main thread, so startDownload
				// must be called from it too.
				dt.execute();
			}
		}
	}

	public void startDownload(String url, String appname, InstallMode installMode, boolean isAd) {
		synchronized (taskMap) {
			// down soft, file url checked
			try {
				new URL(url);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			}
			
			startAdInstall = isAd;

			// start new download task unless one is already running for this url
			if (!taskMap.containsKey(url)) {
				DownloadTask dt = new DownloadTask(url,
						appname, taskIndex, installMode);
				taskMap.put(url, dt);
				taskIndex++;
				dt.execute();
			}
		}
	}

	public void cancelAll() {
		synchronized (taskMap) {
			// cancel(true) also interrupts a running doInBackground. Entries are not removed here;
			// each task's onCancelled removes its own entry later.
			Iterator<Map.Entry<String, DownloadTask>> dtIter = taskMap
					.entrySet().iterator();
			while (dtIter.hasNext()) {
				Map.Entry<String, DownloadTask> entry = dtIter.next();
				DownloadTask dt = entry.getValue();
				dt.cancel(true);
			}

		}
	}

	public enum InstallMode {
		none, immediatelly, notifybar
	}

	class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements
			DownloadListener {

		private final String logTag = DownloadTask.class.getSimpleName();

		private String url, title, cachePath, cacheName;
		/**
		 * Set by checkCachedFile; it is false only when the saved lengths match and the cached
		 * file already has the full length.
		 */
		private boolean downloadRequired = false;
		private InstallMode installMode = InstallMode.none;

		// notification ids
		private final int PROGRESS_NOTIFY_ID = 1922;
		/**
		 * Fail and finish ids are offset by 1000 and 2000 from the progress base; for example,
		 * taskId 3 uses 1925, 2925 and 3925. The three kinds stay distinct while taskId is below
		 * 1000.
		 */
		private final int FAIL_NOTIFY_ID = PROGRESS_NOTIFY_ID + 1000;
		private final int FINISH_NOTIFY_ID = PROGRESS_NOTIFY_ID + 2000;
		private NotificationManager notificationManager = null;
		private Notification failNotification = null;
		private Notification finishNotification = null;
		private Notification progressNotification = null;

		// sliced download parameters
		public long totalLength = -1, currentLength = 0;
		public int taskId = 0;

		/**
		 * The last percent pushed to the notification; onBytesReceived compares against it to
		 * limit how often updates are sent.
		 */
		int lastPercent = 0;

		private DownloadTask() {
		}

		public DownloadTask(String aUrl, String aTitle, int aTaskId) {
			AppLogger.verbose(logTag, "UpdateTask start!");
			url = aUrl;
			title = aTitle;
			taskId = aTaskId;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		public DownloadTask(String aUrl, String aTitle, int aTaskId,
				InstallMode mode) {
			AppLogger.verbose(logTag, "UpdateTask start!");
			url = aUrl;
			title = aTitle;
			taskId = aTaskId;
			installMode = mode;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// 清除已保存的下载进度并删除缓存文件
		private void resetProgress() {
			// -1 marks the total as unknown. checkCachedFile treats that as no saved progress, and
			// onTotalLength replaces it with the server's length.
			totalLength = -1;
			PrefsHelper.putLong(context, cacheName + ":total", -1);
			currentLength = 0;
			PrefsHelper.putLong(context, cacheName + ":current", 0);
			FileUtils.deletePath(cachePath);
		}

		private boolean checkCachedFile() {
			boolean result = false;
			// The cache file is named by the URL's last path segment in lower case; for example, a
			// URL ending in "/Game.APK" gives "game.apk". Only names ending in ".apk" continue,
			// and any other name makes the method return false.
			cacheName = url.substring(url.lastIndexOf("/") + 1);
			cacheName = cacheName.toLowerCase();
			AppLogger.verbose(logTag, "mCacheName = " + cacheName);

			if (cacheName.endsWith(".apk")) {
				cachePath = FileCache.getCacheDir() + cacheName;
				AppLogger.verbose(logTag, "download soft: cachePath = "
						+ cachePath);

				totalLength = PrefsHelper.getLong(context, cacheName
						+ ":total", -1);
				currentLength = PrefsHelper.getLong(context, cacheName
						+ ":current", 0);
				AppLogger.verbose(logTag, "download soft: totalLength = "
						+ totalLength + "; currentLength = " + currentLength);

				// A download is assumed to be needed. Inside the next block result means "discard
				// saved progress"; after the block it is set true to mean the name was accepted.
				downloadRequired = true;
				// Saved progress is checked only when a total was recorded. A position past the
				// total, or a cache file that is missing, unwritable or not a regular file,
				// discards it.
				if (totalLength > 0 && currentLength >= 0) {
					// case 2: 非法分块下载
					if (currentLength > totalLength) {
						currentLength = 0;
						totalLength = -1;
						result = true;
					}
					// case 3: 合法分块下载
					else {
						File file = new File(cachePath);
						if (!file.exists() || !file.canWrite()
								|| !file.isFile()) {
							currentLength = 0;
							totalLength = -1;
							result = true;
						} else {
							// Equal lengths mean an earlier download finished: if the file length
							// agrees the download is skipped, otherwise progress is reset. When
							// current is below total nothing is reset, and downloadFile resumes
							// from currentLength.
							if (currentLength == totalLength) {
								if (file.length() == currentLength) {
									// 文件存在
									downloadRequired = false;
								} else {
									currentLength = 0;
									totalLength = -1;
									result = true;
								}
							}
						}
					}

					if (result) {
						resetProgress();
					}
				}

				result = true;
			}

			return result;
		}

		private void showProgressNotification(int percent) {
			// Tapping the notification reopens the stored context's class; SINGLE_TOP reuses that
			// activity if it is already on top.
			Intent notificationIntent = new Intent(context, context.getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			progressNotification = new Notification(R.drawable.icon_download,
					title, System.currentTimeMillis());

			AppLogger.verbose(logTag,
					"package name: " + context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			progressNotification.contentIntent = contentIntent;
			progressNotification.contentView = new RemoteViews(context
					.getPackageName(), R.layout.download_notif);

			// The bar's maximum is 100. onProgressUpdate later changes this same notification
			// object and posts it again under the same id, which replaces the one shown.
			progressNotification.contentView.setProgressBar(
					R.id.down_progress_bar, 100, percent, false);
			progressNotification.contentView.setTextViewText(R.id.down_tv, ""
					+ this.title);
			notificationManager
					.notify(PROGRESS_NOTIFY_ID + taskId, progressNotification);
		}

		/**
		 * Requests bytes from startPos onward and writes them into path at the same offset, so a
		 * resumed download continues the existing file. Returns false after onDownloadError on a
		 * bad length, a bad URL or an I/O error, and returns true on completion or cancellation.
		 */
		public boolean downloadFile(String updateUrl, String path,
				long startPos, DownloadListener dl) {
			AppLogger.verbose(logTag, "download soft: url = " + updateUrl);
			AppLogger.verbose(logTag, "download soft: path = " + path);
			AppLogger.verbose(logTag, "start_pos = " + startPos);

			HttpURLConnection conn = null;
			RandomAccessFile oSavedFile = null;
			try {
				URL url = new URL(updateUrl);
				conn = (HttpURLConnection) url
						.openConnection();

				AppLogger.verbose(logTag, "download soft: conn = "
						+ conn.toString());
				// The response's content length is the number of remaining bytes rather than the
				// full size, which is why the total reported below is filesize + startPos.
				conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
				conn.connect();
				AppLogger.verbose(logTag,
						"download soft: connect finished!");

				int filesize = conn.getContentLength();
				if (filesize <= 0) {
					AppLogger.verbose(logTag,
							"download soft: filesize Error! filesize= "
									+ filesize);
					if (dl != null)
						dl.onDownloadError(0);
					return false;
				} else if (startPos != 0 && totalLength > 0
						&& (startPos + filesize != totalLength)) {
					// if sum of segment download unmatched with file size, restart from 0
					AppLogger.verbose(logTag,
							"Error! the URL filesize changed! filesize = " + filesize + ", start = " + startPos + ", totalsize = " + totalLength);
					// For example, a saved total of 5,000,000 and a startPos of 2,000,000 need a
					// 3,000,000-byte reply. Any other length, including a server that ignores the
					// range and sends all 5,000,000, discards the progress and the file and
					// requests again from byte 0.
					resetProgress();
					startPos = 0;
					conn.disconnect();
					conn = (HttpURLConnection) url
							.openConnection();
					AppLogger.verbose(logTag, "download soft: conn = "
							+ conn.toString());
					conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
					conn.connect();
					AppLogger.verbose(logTag,
							"download soft: connect finished!");

					filesize = conn.getContentLength();
					if (filesize <= 0) {
						AppLogger.verbose(logTag,
								"download soft: filesize Error! filesize= "
										+ filesize);
						if (dl != null)
							dl.onDownloadError(0);
						return false;
					}
				}
				// onTotalLength saves the size and, if it differs from the total in memory, sets
				// currentLength to zero.
				if (dl != null)
					dl.onTotalLength(filesize + startPos);

				if (!isCancelled()) {
					AppLogger.verbose(logTag,
							"download soft: filesize = " + filesize);
					InputStream input = conn.getInputStream();
					oSavedFile = new RandomAccessFile(path, "rw");
					long nPos = startPos;
					oSavedFile.seek(nPos);
					byte[] b = new byte[1024*10]; // 10 KB read/write buffer
					int nRead;
					// Each chunk reports the absolute position nPos, so progress includes bytes
					// saved by earlier runs. Cancellation is checked after each chunk; it stops
					// the loop and keeps the partial file and saved position for a later resume.
					while ((nRead = input.read(b, 0, b.length)) > 0) {
						oSavedFile.write(b, 0, nRead);
						nPos += nRead;
						// callback the observer
						if (dl != null)
							dl.onBytesReceived(nPos);
						if (isCancelled()) {
							if (dl != null)
								dl.onDownloadCancelled();
							break;
						}
					}

					oSavedFile.close();
					conn.disconnect();
					// After a cancel the method still returns true, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so no install or failure notification
					// follows.
					if (dl != null && !isCancelled())
						dl.onDownloadComplete();
					return true;
				} else {
					if (dl != null)
						dl.onDownloadCancelled();
					return true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (dl != null)
					dl.onDownloadError(0);
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				com.soldaren.ringtone.util.FileUtils.closeQuietly(oSavedFile);
				if (conn != null)
					conn.disconnect();
				if (dl != null)
					dl.onDownloadError(0);
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			AppLogger.verbose(logTag, "UPdateTask: onPreExecute");
			// Runs on the main thread before doInBackground, so the notification shows 0% while
			// the cache check runs.
			showProgressNotification(0);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			AppLogger.verbose(logTag, "UPdateTask: odoInBackground");
			// parse URL and check local cache
			Boolean result = false;
			// checkCachedFile returns false when the URL does not name an .apk; the false result
			// makes onFinished post the failure notification.
			if (!checkCachedFile()) {
				result = false;
			} else if (!downloadRequired) {
				// A complete cached file skips the network: progress jumps to 100 and the cache
				// hit is reported on its own thread.
				publishProgress(100, 100);
				new Thread(new CacheRunnable(DownloadTask.this, url)).start();
				result = true;
			} else {
				result = downloadFile(url, cachePath, currentLength, this);
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// progress[1] is the percent; progress[0] is the bar maximum, which each
			// publishProgress call passes as 100.
			if (!isCancelled()) {
				AppLogger.verbose(logTag,
						"onProgressUpdate: progress = " + progress[1]);
				if (progressNotification != null) {
					progressNotification.contentView.setProgressBar(
							R.id.down_progress_bar, 100, progress[1], false);

					notificationManager.notify(PROGRESS_NOTIFY_ID + taskId,
							progressNotification);

				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onFinished(result);
		}

		@Override
		protected void onCancelled() {
			synchronized (taskMap) {
				// Removing the URL lets a later startDownload for it create a new task; this uses
				// the same lock as startDownload.
				taskMap.remove(url);
			}	
		}

		private PendingIntent buildDetailIntent() {  
	        Intent intent = new Intent();  
	        intent.putExtra(AppInfoUtils.getPackageName()  
	                + ".DownSoftURL", url);  
	        return PendingIntent.getActivity(context, 0,  
	                intent, 0);  
	    }  

		public void cancelDownload() {
			AppLogger.verbose(logTag, "cancelDownload");

			// onFinished does not run for a cancelled task, so the progress notification is
			// removed here.
			notificationManager.cancel(PROGRESS_NOTIFY_ID + taskId);
			cancel(true);
		}

		protected void onFinished(Boolean aResult) {
			synchronized (taskMap) {
				// 每次下载文件结束，销毁进度notification
				notificationManager.cancel(PROGRESS_NOTIFY_ID + taskId);

				// The failure notification reopens the stored context's class with an
				// "update_fail" extra, and FLAG_AUTO_CANCEL removes it when tapped.
				if (!aResult) {
					Intent notificationIntent = new Intent(context,
							context.getClass());
					notificationIntent
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notificationIntent.putExtra("update_fail", "yes");
					PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, notificationIntent, 0);
					failNotification = new Notification(R.drawable.icon,
							"", System.currentTimeMillis());
					failNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					failNotification.setLatestEventInfo(context, title,
							title + "下载失败，请稍后再试", contentIntent);
					notificationManager.notify(FAIL_NOTIFY_ID + taskId,
							failNotification);
				} else if (installMode == InstallMode.none) {
					boolean installImmediately = true;
					// With no InstallMode the AppConfig value decides. A missing value counts as
					// "true", and only "false", in any letter case, defers installation to a
					// notification.
					String value = AppConfig.getInstance().getConfigValue(AppConfig.AD_INSTALL_IMMEDIATELY_KEY);
					if (value == null){
						value = "true";
					}
					if (value.equalsIgnoreCase("false")) {
						installImmediately = false;
					}
					if (installImmediately){
						AppInfoUtils.installApk(cachePath);
					}else {
						showInstallNotification();
					}
				} else if (installMode == InstallMode.immediatelly) {
					AppInfoUtils.installApk(cachePath);
				} else if (installMode == InstallMode.notifybar) {
					// For notifybar, a broadcast with the cached path and the title is sent first,
					// but only if the latest four-argument startDownload call set startAdInstall.
					// The install notification is shown either way.
					if (DownloadManager.this.startAdInstall) {
						Intent installIntent = new Intent();
						installIntent.setAction("install_apk_from_start_ad");
						installIntent.putExtra("PackagePath", cachePath);
						installIntent.putExtra("PackageName", title);
						
						if (context != null) {
							context.sendBroadcast(installIntent);
							AppLogger.verbose(logTag, "send broadcast");
						}
					}

					showInstallNotification();
				}
				// Runs for each result that reaches onPostExecute, so the URL can be downloaded
				// again.
				taskMap.remove(url);
			}
		}

		private void showInstallNotification() {
			// 触发安装
			Intent openFile = new Intent(Intent.ACTION_VIEW);
			openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ACTION_VIEW with the APK MIME type on the cached file; tapping the notification
			// hands the file to the system's handler for that type.
			openFile.setDataAndType(Uri.fromFile(new File(cachePath)),
					"application/vnd.android.package-archive");
			openFile.putExtra("down_finish", "yes");
			PendingIntent pfinishIntent = PendingIntent.getActivity(context, 0,
					openFile, 0);
			// 构建一个notification.
			finishNotification = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			finishNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			finishNotification.setLatestEventInfo(context, title, title
					+ "下载完成，点击安装", pfinishIntent);
			notificationManager.notify(FINISH_NOTIFY_ID + taskId,
					finishNotification);
		}

		@Override
		public void onBytesReceived(long currentSize) {
			// The position is saved after each chunk, so a process that is killed resumes from the
			// last chunk written.
			currentLength = currentSize;

			PrefsHelper.putLong(context, cacheName + ":current", currentLength);

			// totalLength was set by onTotalLength before any bytes arrived. For example, a total
			// of 1,000,000 and a current of 512,000 give 51. An update is published only after a
			// rise of 5 points or more, or at 100.
			int percent = (int) (currentLength * 100 / totalLength);
			if (((percent - lastPercent) >= 5) || (percent == 100)) {
				publishProgress(100, percent);
				lastPercent = percent;
			}
		}

		@Override
		public void onDownloadCancelled() {
			// Each report runs on its own new thread, so the network call does not hold up the
			// thread that calls back.
			new Thread(new CancelRunnable(this, url)).start();
		}

		@Override
		public void onDownloadComplete() {
			// Saving current equal to total is what lets checkCachedFile later recognise the file
			// as complete and skip the download.
			PrefsHelper.putLong(context, cacheName + ":current", totalLength);
			publishProgress(100, 100);
			new Thread(new SuccessRunnable(this, url)).start();
		}

		@Override
		public void onDownloadError(int errcode) {
			new Thread(new FailRunnable(this, url)).start();
		}

		@Override
		public void onTotalLength(long length) {
			PrefsHelper.putLong(context, cacheName + ":total", length);

			if (totalLength != length) {
				// because the file is updated
				totalLength = length;
				// Resetting current keeps the percent calculation tied to the new total; on a
				// resume where the lengths match, both values stay as loaded.
				currentLength = 0;
			}

		}
	}
}
