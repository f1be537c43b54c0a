/*
 * Builds the app's storage paths under a home directory on external storage and creates its
 * subdirectories. getHomeDir finds the home path, creating it on first use, and caches it.
 * getDirPath and getConfigPath then append fixed subdirectory or file names to that path.
 * createDirs makes the cache, log and recordings directories. Once found, the home and SD card
 * paths are kept in static fields, so later calls skip the storage check.
 */
package com.soldaren.ringtone.util;

import android.os.Environment;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.File;

public class AppDirManager {

	/**
	 * Set by getHomeDir only after the home directory exists or has been created. An unmounted
	 * card or a failed mkdirs leaves it null, so the next call tries again.
	 */
	static public String cachedSoftDir = null;
	static public String sdcardDir = null;
	static private final String logTag = "DirManager";

	public enum DirType {
		SDCARD, HOME, CACHE, RECORDINGS, LOG
	}

	public enum ConfigFile {
		CONFIG, AD_CONFIG, MAKE_RING, USER_RING
	}

	/**
	 * Each directory path ends in "/", so callers can append a file name directly, as FileCache
	 * does with cacheDir + fileName.
	 */
	public static String getDirPath(final DirType dt) {
		String ret = "";
		switch (dt) {
		case CACHE:
			ret = getHomeDir() + "cache/";
			break;
		case RECORDINGS:
			ret = getHomeDir() + "recordings/";
			break;
		case HOME:
			ret = getHomeDir();
			break;
		case LOG:
			ret = getHomeDir() + "log/";
			break;
		case SDCARD:
			ret = getSdcardPath();
			break;
		}

		return ret;
	}

	public static String getConfigPath(final ConfigFile file) {
		String ret = "";
		switch (file) {
		case CONFIG:
			ret = getHomeDir() + "config.tmp";
			break;
		case MAKE_RING:
			ret = getHomeDir() + "make_ring.xml";
			break;
		case USER_RING:
			ret = getHomeDir() + "user_ring.xml";
			break;
		case AD_CONFIG:
			ret = getHomeDir() + "adconfig.tmp";
			break;
		}
		return ret;
	}

	static public boolean createDirs() {
		boolean result = true;

		if (cachedSoftDir == null)
			cachedSoftDir = getHomeDir();

		// 每个目录都要尝试创建，不因前一个失败而跳过
		{
			File cacheDir = new File(getDirPath(DirType.CACHE));
			// result sits after the && so that isDirectory/mkdirs is evaluated each time; with
			// result first, one failure would short-circuit and skip the directories after it.
			result = (cacheDir.isDirectory() || cacheDir.mkdirs()) && result;
		}

		{
			File logDir = new File(getDirPath(DirType.LOG));
			result = (logDir.isDirectory() || logDir.mkdirs()) && result;
		}

		{
			File recordingsDir = new File(getDirPath(DirType.RECORDINGS));
			result = (recordingsDir.isDirectory() || recordingsDir.mkdirs()) && result;
		}

		return result;
	}

	private static String getSdcardPath() {
		// Caches the external storage root only when the state is MEDIA_MOUNTED; otherwise it
		// returns null and checks again on the next call.
		if (sdcardDir == null) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			File sdDir = null;
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();
			}
			if (sdDir != null) {
				sdcardDir = sdDir.toString();
			}
			return sdcardDir;
		} else {
			return sdcardDir;
		}
	}

	private static String getHomeDir() {
		if (cachedSoftDir == null) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断SD卡是否存在

			// 获取储存空间的路径
			String softDir = null;
			if (sdCardExist) {
				softDir = Environment.getExternalStorageDirectory().toString();
				softDir += "/duoduo/";
				AppLogger.verbose(logTag, "DirManager: soft dir = "+softDir);
				File path = new File(softDir);
				if (!path.isDirectory()) {
					// The path is cached only if it already is a directory or mkdirs succeeds.
					if (path.mkdirs())
						cachedSoftDir = softDir;
				} else
					cachedSoftDir = softDir;
			}
		}

		return cachedSoftDir;
	}
}
