/*
 * Task that runs on the timer's thread and sends SplashHandler message 2 to leave the splash
 * screen. Nothing is sent once SplashAdClickListener has set adClicked.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.kernel.AppLogger;

import java.util.TimerTask;

// 广告显示时间结束后显示
class SplashTimerTask extends TimerTask {
	final SplashScreenActivity splashActivity;
	SplashTimerTask(SplashScreenActivity splashActivity) {
		this.splashActivity = splashActivity;
	}
	@Override
	public void run() {
		// 若已点击广告，则不必发送计时结束消息
		if (!splashActivity.adClicked) {
			splashActivity.splashHandler.sendEmptyMessage(2);
			AppLogger.verbose(SplashScreenActivity.TAG, "MSG_TIMER_TRIGGER sent!");
		}
	}
	
}
