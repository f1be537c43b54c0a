/*
 * Writes tagged messages at five priorities, either to android.util.Log or, when sEnabled is
 * false, as lines appended to a log file at the root of external storage. Each level has a String
 * overload that picks the destination. Each also has a Throwable overload that renders the stack
 * trace with stackTraceToString and passes it to the String overload. File output goes through
 * writeLog, which serializes appends with a shared lock.
 */
package com.soldaren.ringtone.kernel;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

	/** Priority constant for the println method; use FileLogger.verbose. */
	public static final int LEVEL_VERBOSE = 2;

	/** Priority constant for the println method; use FileLogger.debug. */
	public static final int LEVEL_DEBUG = 3;

	/** Priority constant for the println method; use FileLogger.info. */
	public static final int LEVEL_INFO = 4;

	/** Priority constant for the println method; use FileLogger.warn. */
	public static final int LEVEL_WARN = 5;

	/** Priority constant for the println method; use FileLogger.error. */
	public static final int LEVEL_ERROR = 6;

	/** Priority constant for the println method. */
	public static final int LEVEL_ASSERT = 7;

	/**
	 * True routes every call to Log; false routes it to writeLog. AppLogger's static block sets it
	 * to true.
	 */
	protected static boolean sEnabled = true;
	private static final Object sLock = new Object();
	/**
	 * Resolved once when the class loads, so the log file path is fixed for the life of the
	 * process.
	 */
	private static final String sLogDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String sLogFile = sLogDir + File.separator + "duoduo.log";
	
	public static int verbose(String tag, String msg) {
		if (sEnabled) {
			return Log.v(tag, msg);
		}
		else {
			// In file mode the caller gets writeLog's 0 or -1 rather than the byte count that Log
			// returns.
			return writeLog(LEVEL_VERBOSE, tag, msg);
		}
	}
	public static int verbose(String tag, Throwable tr) {
		return verbose(tag, stackTraceToString(tr));
	}
	
	public static int debug(String tag, String msg) {
		if (sEnabled) {
			return Log.d(tag, msg);
		}
		else {
			return writeLog(LEVEL_DEBUG, tag, msg);
		}
	}
	public static int debug(String tag, Throwable tr) {
		return debug(tag, stackTraceToString(tr));
	}
	
	public static int warn(String tag, String msg) {
		if (sEnabled) {
			return Log.w(tag, msg);
		}
		else {
			return writeLog(LEVEL_WARN, tag, msg);
		}
	}
	public static int warn(String tag, Throwable tr) {
		return warn(tag, stackTraceToString(tr));
	}

	public static int info(String tag, String msg) {
		if (sEnabled) {
			return Log.i(tag, msg);
		}
		else {
			return writeLog(LEVEL_INFO, tag, msg);
		}
	}
	public static int info(String tag, Throwable tr) {
		return info(tag, stackTraceToString(tr));
	}

	public static int error(String tag, String msg) {
		if (sEnabled) {
			return Log.e(tag, msg);
		}
		else {
			return writeLog(LEVEL_ERROR, tag, msg);
		}
	}
	public static int error(String tag, Throwable tr) {
		return error(tag, stackTraceToString(tr));
	}

	/**
	 * A null throwable yields the empty string, so the Throwable overloads log an empty message
	 * instead of throwing.
	 */
	public static String stackTraceToString(Throwable tr) {
		if (tr == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		return sw.toString();
	}

	//
	// Write log to local file
	//
	private static int writeLog(int level, String tag, String msg){
		// Indexed directly by the LEVEL_ constants 2 to 7, so the first two slots are
		// placeholders; for example, LEVEL_DEBUG (3) gives "D".
		String[] levelStr = {"", "", "V", "D", "I", "W", "E", "A"};
		
		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		SimpleDateFormat df = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]");
		String time = df.format(new Date());
		
		StringBuilder sb = new StringBuilder();
		// Builds one line such as "[MM-dd HH:mm:ss.SSS]\tD/Player(1234):started\n".
		sb.append(time)
		  .append("\t")
		  .append(levelStr[level])
		  .append("/")
		  .append(tag)
		  .append("(")
		  .append(android.os.Process.myPid())
		  .append("):")
		  .append(msg)
		  .append("\n");
		
		FileWriter mFileWriter = null;
		
		// The lock makes each open-append-close sequence exclusive within the process, so lines
		// from concurrent threads do not interleave.
		synchronized (sLock) {
			int ret = 0;
			try {
				File logFile = new File(sLogFile);
				// Only the file itself is created when missing; its parent is the storage root and
				// is never created here.
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				// Append mode (true) adds to the end of the existing file instead of truncating
				// it.
				mFileWriter = new FileWriter(logFile, true);
				mFileWriter.write(sb.toString());
			} catch (FileNotFoundException e) {
				// Only FileNotFoundException yields -1; any other IOException is printed and the
				// method still returns 0.
				ret = -1;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file handle even if write throws; a failure to
				// close is ignored.
				if (mFileWriter != null) {
					try {
						mFileWriter.close();
					} catch (IOException e) {
					}
				}
			}
			
			return ret;
		}
	}
}
