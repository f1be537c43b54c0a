/*
 * Background check that runs before the splash timer starts. A missing home directory posts
 * message 3 and a failed createDirs posts message 4, and either one ends the thread. Otherwise the
 * server config is loaded and timerTask is scheduled.
 */
package com.soldaren.ringtone.activity;

import android.text.TextUtils;

import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppDirManager;

// 处理需要外部存储空间才能完成的检查、初始化
class SplashCheckThread extends Thread {
	final SplashScreenActivity splashActivity;
	final int delaySeconds;
	SplashCheckThread(SplashScreenActivity splashActivity, int delaySeconds) {
		this.splashActivity = splashActivity;
		this.delaySeconds = delaySeconds;
	}
	@Override
	public void run() {
		
		// 检查外部存储空间是否可用
		if (TextUtils.isEmpty(AppDirManager.getDirPath(AppDirManager.DirType.HOME))) {
			splashActivity.splashHandler.sendEmptyMessage(3);
			return;
		}
		if (!AppDirManager.createDirs()) {
			splashActivity.splashHandler.sendEmptyMessage(4);
			return;
		}
		AppConfig.getInstance().loadServerConfig();
		// A delaySeconds of 3 gives 3000 ms, and 0 falls back to 1000 ms. A TimerTask can be
		// scheduled only once, so this thread must not run twice for the same task.
		splashActivity.timer.schedule(splashActivity.timerTask, delaySeconds==0 ? 1000 : delaySeconds*1000);
	}
};
