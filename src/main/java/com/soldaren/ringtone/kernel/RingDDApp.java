/*
 * Application subclass that holds the build-flavor constants and, in onCreate, hands the
 * application context to the helper singletons, then logs version and device details. IS_DEBUG
 * feeds AppLogger.DEBUG, so it switches all logging done through AppLogger. sGlobalState keeps the
 * ClientLogger singleton for app-wide access once onCreate has run.
 */
package com.soldaren.ringtone.kernel;

import android.app.Application;

import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.PrefsHelper;

/**
 * 1、配置文件
 * 2、日志
 * 3、全局状态
 *
 */
public class RingDDApp extends Application {
	//////////////////////////////////////////////////////////////////////
	// Global configuration
	//////////////////////////////////////////////////////////////////////

	// Flag for specify debug, test or release
	public static final boolean IS_DEBUG = false;
	public static final boolean IS_TEST = false;
	public static final boolean IS_RELEASE = true;
	public static final String CHANNEL_CODE = "0000";
	///////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////
	// Internal global variable for whole app
	///////////////////////////////////////////////////////////////////////
	private static final String TAG = RingDDApp.class.getSimpleName();

	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate() {
		super.onCreate();

		// With IS_DEBUG false, these verbose lines and the ones at the end of the method produce
		// no output.
		AppLogger.verbose(TAG, "\n\r\n\r");
		AppLogger.verbose(TAG, "App Class is created!, ThreadID = " + Thread.currentThread().getId());
		
		// Initialize application configuration
		PrefsHelper.setAppContext(this);
		// The context is set on AppInfoUtils here, and on the imported util-package FileUtils (not
		// the kernel class of the same name) just below. Both happen before the AppInfoUtils
		// queries at the end of this method.
		AppInfoUtils.setContext(this);
		AppConfig.getInstance().setApplication(this);

		// Initialize global state
		FileUtils.setContext(this);
		// This is the only assignment of sGlobalState, so it stays null until onCreate has run.
		sGlobalState = ClientLogger.getInstance();
		
		AppLogger.verbose(TAG, "app version:" + AppInfoUtils.getAppVersionName());
		AppLogger.verbose(TAG, "app install src:" + AppInfoUtils.getVersionWithChannel());
		AppLogger.verbose(TAG, "device info:" + AppInfoUtils.getDeviceModel());
		AppLogger.verbose(TAG, "os version:" + AppInfoUtils.getOsVersion());
	}

	@Override
	public void onTerminate() {
		AppLogger.verbose(TAG, "App onTerminate.");
		super.onTerminate();
	}
	
	// Internal global variable
	public static ClientLogger sGlobalState = null;
}
