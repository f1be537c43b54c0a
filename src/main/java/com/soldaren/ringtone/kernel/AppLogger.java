/*
 * Gates each logging call on DEBUG and forwards it to FileLogger at the matching level. The static
 * block sets FileLogger.sEnabled to true, so forwarded messages go to android.util.Log rather than
 * to the log file.
 */
package com.soldaren.ringtone.kernel;

public final class AppLogger {
	/**
	 * Copies the compile-time constant RingDDApp.IS_DEBUG, which is false, so every method here
	 * does nothing.
	 */
	public static final boolean DEBUG = RingDDApp.IS_DEBUG;
	
	static{
		FileLogger.sEnabled = true;
	}
	
	public static void verbose(final String tag, final String msg) {
		if (DEBUG) {
			FileLogger.verbose(tag, msg);
		}
	}

	public static void debug(final String tag, final String msg) {
		if (DEBUG) {
			FileLogger.debug(tag, msg);
		}
	}

	public static void warn(final String tag, final String msg) {
		if (DEBUG) {
			FileLogger.warn(tag, msg);
		}
	}

	public static void info(final String tag, final String msg) {
		if (DEBUG) {
			FileLogger.info(tag, msg);
		}
	}

	public static void error(final String tag, final String msg) {
		if (DEBUG) {
			FileLogger.error(tag, msg);
		}
	}

	public static void logException(Exception e) {
		if (DEBUG) {
			e.printStackTrace();
		}
	}
}
