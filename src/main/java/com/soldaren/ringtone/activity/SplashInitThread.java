/*
 * Initializes MultiFuncService off the main thread; if its class is missing at run time, the
 * NoClassDefFoundError is caught and AppInfoUtils.adEnabled is set to false.
 */
package com.soldaren.ringtone.activity;

import com.baidu.mobads.MultiFuncService;
import com.soldaren.ringtone.util.AppInfoUtils;

// 处理初始化各SDK
class SplashInitThread extends Thread {
	final SplashScreenActivity splashActivity;
	SplashInitThread(SplashScreenActivity splashActivity) {
		this.splashActivity = splashActivity;
	}
	@Override
	 public void run() {
		try
        {
			MultiFuncService.getInstance(splashActivity);
        }
        catch (NoClassDefFoundError e)
        {
        	AppInfoUtils.adEnabled = false;
        }
	}
};
