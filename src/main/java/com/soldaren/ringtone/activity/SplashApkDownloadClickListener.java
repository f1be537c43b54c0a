/*
 * Handler for the splash download button. It passes CLICK_SPLASH_APK_DOWN to f.b, then asks
 * DownloadManager to download the APK from StartAdConfig's URL under its app name, with notifybar
 * install mode and the flag set to true.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.util.DownloadManager;
import com.soldaren.ringtone.util.StartAdConfig;
import com.umeng.a.f;

class SplashApkDownloadClickListener implements View.OnClickListener {
	final SplashScreenActivity splashActivity;
	SplashApkDownloadClickListener(SplashScreenActivity splashActivity) {
		this.splashActivity = splashActivity;
	}
	@Override
	public void onClick(View v) {
		f.b(splashActivity.getApplicationContext(), "CLICK_SPLASH_APK_DOWN");
		DownloadManager.getInstance(splashActivity.getApplicationContext()).startDownload(
				StartAdConfig.getInstance().getApkUrl(), 
				StartAdConfig.getInstance().getAppName(), 
				DownloadManager.InstallMode.notifybar, 
				true);
	}
}
