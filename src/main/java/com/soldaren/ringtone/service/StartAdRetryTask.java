/*
 * A TimerTask that retries an image download to a temporary path. On success it stores the version
 * in preferences and renames the temporary file onto the target path. The version is written
 * before the rename, so it changes even if the rename fails. A failed download is only logged.
 */
package com.soldaren.ringtone.service;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

import java.io.File;
import java.util.TimerTask;

class StartAdRetryTask extends TimerTask {
	final String imageUrl;
	final String tempPath;
	final String version;
	final String targetPath;
	final PushService.PushTask owner;

	StartAdRetryTask(PushService.PushTask owner, String imageUrl, String tempPath, String version,
					 String targetPath) {
		this.owner = owner;
		this.imageUrl = imageUrl;
		this.tempPath = tempPath;
		this.version = version;
		this.targetPath = targetPath;
	}

	@Override
	public void run() {
		AppLogger.verbose(PushService.TAG, "retry download startad pic");
		boolean success = NetUtils.downloadFile(imageUrl, tempPath, false);
		if (success) {
			int imgVer = 0;
			try {
				// A version string that is not an integer leaves imgVer at 0, and 0 is what gets
				// stored.
				imgVer = Integer.parseInt(version);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			PrefsHelper.putInt(AppInfoUtils.getContext(), "pref_start_ad_ver", imgVer);

			try {
				File tmp = new File(tempPath);
				File target = new File(targetPath);
				// renameTo reports failure by returning false rather than throwing, so both
				// outcomes are only logged.
				if (tmp.renameTo(target)) {
					AppLogger.verbose(PushService.TAG, "retry download startad pic success");
				} else {
					AppLogger.verbose(PushService.TAG, "retry download startad pic success, " +
							"but rename failed");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppLogger.verbose(PushService.TAG, "retry error");
		}
	}
}
