package com.soldaren.ringtone.util;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/*
 * FileCache is a base class for data caches that keep a file in the cache folder.
 * It uses the file modified date to decide whether the cache is out of date or not.
 * */

public abstract class FileCache<T> {
	private static final String logTag = "DuoduoCache Base Class";
	// Directory for caching files
	protected static String cacheDir = AppDirManager.getDirPath(AppDirManager.DirType.CACHE);
	protected String fileName = null;
	
	public FileCache() {
	}
	
	// need to initialize the file name (and suffix)
	public FileCache(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public static String getCacheDir() {
		return cacheDir;
	}


	public Date getLastModifiedDate() {
		Date result = null;
		try {
			long time = (new File(cacheDir + fileName)).lastModified();
            if (time != 0) {
                result = new Date();
                result.setTime(time);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Checks whether the cache file is missing or older than expireHours.
	 * 
	 * @return true if the cache needs to be refreshed
	 */
	public boolean isCacheExpired(int expireHours) {
		boolean ret = true;
		long time = (new File(cacheDir + fileName)).lastModified();
		
		if (time == 0)
			return true;

		long millisec = System.currentTimeMillis() - time;
		long seconds = millisec / 1000;
		AppLogger.verbose(logTag, "time since cached: " + seconds / 3600 + ""
				+ (seconds % 3600) / 60 + "" + (seconds % 60) + "");

		if (millisec > expireHours * TimeConstants.ONE_HOUR_MS) {
			// cache data is out of date
			AppLogger.verbose(logTag, "cache out of date.");
			ret = true;
		}else{
			// use cache data
			AppLogger.verbose(logTag, "cache is valid. use cache.");
			ret =  false;
		}
		
		return ret;
	}

	public boolean isExpiredAt4am() {
		boolean result = true;
		long lastModifiedTime = (new File(cacheDir + fileName)).lastModified();
		// 如果从来没有缓存过，则返回需要刷新
        if (lastModifiedTime == 0) {
            return true;
        }
        Calendar lastModified = Calendar.getInstance();
		lastModified.setTimeInMillis(lastModifiedTime);
		AppLogger.verbose("", "isCacheOutOfDate, last modified: " + lastModified.toString());

		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		AppLogger.verbose("", "isCacheOutOfDate, current: " + calendar.toString());

		if(calendar.get(Calendar.HOUR_OF_DAY) < 4) {
			// before 4:00, the boundary is 4:00 of the previous day
			calendar.add(Calendar.DATE, -1);
		}
		// normalize current to 4:00am today
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		calendar.set(Calendar.MINUTE, 0);
		long fixedTime = calendar.getTimeInMillis();
		AppLogger.verbose("", "isCacheOutOfDate, 4:00 of current day:" + calendar.toString());

		if(lastModifiedTime >= fixedTime) {
			// within the date, already cached with latest version
			result = false;
		}

		return result;
	}
	
	/**
	 * Reads the cached data.
	 */
	abstract public T read();
	
	/**
	 * Writes the data to the cache.
	 */
	abstract public void write(T obj);
}
