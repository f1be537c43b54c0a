/*
 * Records client events as one-line, pipe-separated entries appended to a local client.log, and
 * sends some events straight to a server. A single instance, created by getInstance, sets the log
 * path, user and device when it is constructed. If the log already exists and no upload is
 * recorded within the last day, construction renames it to client.log.old, starts a fresh file,
 * and has SendLogThread upload the old one; a successful upload stores the send date. Each log
 * method builds a "[user][time]:" head plus its fields and appends the line through writeLog,
 * which serializes writes on a shared lock. logRealActive and logRealPlay skip the file and pass
 * their message to ActivateThread or PlayReportThread.
 */
package com.soldaren.ringtone.util;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingListLoader.SourceType;
import com.soldaren.ringtone.kernel.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class ClientLogger {

	/**
	 * Constants are turned into log text by ordinal in logClickItem, so their order must match the
	 * btn array there.
	 */
	public static enum ItemButton {PLAY, PAUSE, FAILED}


	/**
	 * Order must match the scene array in logClickItem, which indexes it by ordinal.
	 */
	public static enum ItemScene {HOMEPAGE, CATEGORY, MY_RINGTONE, MORE_OPTIONS}

	/**
	 * Full path of client.log under the app home directory, set in the constructor; SendLogThread
	 * reads it to find the rotated .old file.
	 */
	static String logPath;
	public static final String logDir = "log/";
	/**
	 * Preference key holding the date of the last successful log upload, written by
	 * saveSendLogTime and read by needsLogSend.
	 */
	private static final String sendLogTimeKey = "send_client_log_time";
	/**
	 * Preference key storing 1 once activation has been reported; any other or missing value
	 * counts as not activated.
	 */
	private static final String appActivateKey = "app_activate";

	static private ClientLogger instance = null;
	static private String user = null;
	static private String device = null;
	/**
	 * Set by logStartup and read by logClose to report how long the session lasted.
	 */
	private static long lastReportTime = 0L;
	/**
	 * Shared monitor that keeps writeLog calls from different threads from interleaving lines in
	 * the file.
	 */
	private static final Object lock = new Object();

    /**
     *     默认构造函数，初始化一些基本信息，并且检查是否需要向服务器发送客户端log，如果需要，则启动向服务器发送的线程
     */
	private ClientLogger() {
		// The path is resolved first because needsLogSend, writeLog and SendLogThread all depend
		// on it.
		logPath = AppDirManager.getDirPath(AppDirManager.DirType.HOME);
		logPath += logDir + "client.log";
		//得到用户，设备
		user = AppInfoUtils.getUserId();
		device = AppInfoUtils.getDeviceModel();

		try {
			File log = new File(logPath);
			if (!log.exists()) {
				log.createNewFile();
			} else {
				// Rotation happens in this order: the old backup is deleted, the current log
				// becomes client.log.old, and an empty client.log is created before the upload
				// thread starts, so new entries never land in the file being sent.
				if (needsLogSend()) {
					String oldLog = logPath + ".old";
					FileUtils.deletePath(oldLog);
					log.renameTo(new File(oldLog));
					log.createNewFile();
					// 启动发送客户端log的线程
					startSendLogThread();
				}
			}
		} catch (FileNotFoundException e) {
			// File errors are only printed; the instance is still created, and later writes try to
			// create the file again.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		instance = this;
	}

	/**
	 * 启动发送客户端log的线程
	 */
	private void startSendLogThread() {
		// 发送旧的客户端log
		SendLogThread thread = new SendLogThread(this);
		thread.setName("sendLogThread");
		thread.start();
	}

    /**
     * 此函数通过比较保存的最近一次发送log的日期和今天的日期，按需要一天的间隔，来判断是否需要往服务器发送客户端log。
     * 调用时间：创建该ClientLogger对象时
     * 调用返回：如果需要往服务器发送客户端log，则返回true,否则返回false
     */
	private boolean needsLogSend() {
		boolean ret = true;
		// Defaults to "0" when no upload date has been stored.
		String sendLogTime = PrefsHelper.getStringWithDefault(null, sendLogTimeKey, "0");

		if (sendLogTime != "0") {
			try {
				// The stored value is a date without a time, so it parses to midnight of that day;
				// for example, a date saved on one day and checked at 10:00 the next day gives 34
				// hours, which is above one day, so a send is due.
				DateFormat df = DateFormat.getDateInstance();
				Date d = df.parse(sendLogTime);
				Date cd = new Date(System.currentTimeMillis());
				long elapsedMs = cd.getTime() - d.getTime();
				if (elapsedMs <= TimeConstants.ONE_DAY_MS) {
					// 如果存在发送时间，并且距离不到24小时，则不会发送
					ret = false;
				}
			} catch (ParseException e) {
				// An unparsable stored date leaves ret true, so the log is sent.
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 保存当前时间到本地。
	 */
	final void saveSendLogTime() {
		// Only the date part is stored, matching the format that needsLogSend parses.
		PrefsHelper.putString(null, sendLogTimeKey,
				DateFormat.getDateInstance().format(System.currentTimeMillis()));
	}

	/**
	 * 保存当前已激活的信息。
	 */
	final void markActivated() {
		// Called by ActivateThread only after the server request succeeds.
		PrefsHelper.putInt(null, appActivateKey, 1);
	}

	/**
	 * 判断是否已经激活。
	 */
	public boolean isActivated() {
		int actVal = PrefsHelper.getInt(null, appActivateKey, 0);
		return actVal == 1;
	}

	/**
	 * 获取客户端Log对象。
	 */
	public static ClientLogger getInstance() {
		// Lazily builds the single instance; the first call also performs log rotation and may
		// start the upload thread.
		if (instance == null) {
			instance = new ClientLogger();
		}

		return instance;
	}

	/**
	 * Builds the "[user][time]:" head shared by every file entry; the time uses Date.toString().
	 */
	private String buildLogPrefix() {
		Date dt = new Date();
		dt.setTime(System.currentTimeMillis());

		//build head
		return "[" + user + "][" + dt.toString() + "]:";
	}

	/**
	 * 向日志文件写入内容。
	 */
	private void writeLog(String str) {
		// Opens the file in append mode for each entry, recreates it if it is missing, and closes
		// it in finally.
		synchronized (lock) {
			FileWriter fileWriter = null;
			try {
				// open file for append
				File log = new File(logPath);
				if (!log.exists()) {
					log.createNewFile();
				}
				fileWriter = new FileWriter(log, true);
				fileWriter.write(str + "\n");
			} catch (FileNotFoundException e) {
				if (fileWriter != null) {
					try {
						fileWriter.close();
					} catch (IOException e1) {
						return;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileWriter != null) {
					try {
						fileWriter.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * 向日志写入启动信息。
	 */
	public void logStartup(){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:VDD_STARTUP|V:%s|SRC:%s|DEV:%s|SYS:%s",
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()
				,device,
				AppInfoUtils.getOsVersion()));

		// Marks the session start for the duration computed in logClose.
		lastReportTime = System.currentTimeMillis();
		writeLog(sb.toString());
	}

	public void logSearchMusic(String keyall, String net, int retCode){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:VDD_SEARCH_MUSIC|KEY_ALL:%s|NE:%s|RET:%d",
				keyall,
				net,
				retCode));

		writeLog(sb.toString());
	}

	public void logDownSet(String net, int retCode){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:VDD_DOWN_SET|V:%s|SRC:%s|NE:%s|RET:%d",
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel(),
				net,
				retCode));

		writeLog(sb.toString());
	}

	public void logUpdate(String net, String curVer, String updatedVer, String curSrc, String updatedSrc, int retCode ){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:VDD_UPDATE|V1:%s|V2:%s|NE:%s|SRC1:%s|SRC2:%s|RET:%d",
				curVer,
				updatedVer,
				net,
				curSrc,
				updatedSrc,
				retCode));

		writeLog(sb.toString());
	}

	public void logClose(){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		long current = System.currentTimeMillis();
		// Milliseconds since logStartup, truncated to whole seconds; for example, 90,500 ms gives
		// 90.
		long timePast = (current - lastReportTime) / 1000; //second
		sb.append(String.format("|ACT:VDD_CLOSE|V:%s|TIME:%d",
				AppInfoUtils.getAppVersionName(),
				timePast));

		writeLog(sb.toString());
	}

	/**
	 * 向服务器发送实时激活信息。
	 */
	public void logRealActive(){
		StringBuilder sb = new StringBuilder();
		// This message gets no prefix and is not written to the file: it goes directly to the
		// server on a background thread, and success sets the activation flag.
		sb.append(String.format("|REALACT:ACTIVE|V:%s|INSTALL_SRC:%s|USER:%s|DEV:%s|",
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel(),
				user,
				device));

		new ActivateThread(this, sb.toString()).start();
	}

    /**
     * 用户点击某个铃声时调用
     */
	public void logClickRing(SourceType what, RingData data){
		// A null ring is recorded as an error line without the prefix instead of formatting the
		// fields.
		if (null == data) {
			writeLog("logClickRing Error. data = null!");
			return;
		}

		StringBuilder sb = new StringBuilder();
		String listName = "";

		sb.append(buildLogPrefix());
		// Fields come straight from RingData; LIST_NAME is always empty here.
		sb.append(String.format("|ACT:CLICK_RING|LIST_NAME:%s|RNAME:%s|AR:%s|DURATION:%d|SCORE:%d|PLAYCNT:%d|RID:%s|V:%s|SRC:%s",
				listName,
				data.name,
				data.artist,
				data.duration,
				data.score,
				data.playCount,
				data.rid,
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

	/**
	 * 收藏时调用
	 */
	public void logCollectRing(SourceType what, RingData data){
		// Same null handling as logClickRing: an unprefixed error line, then return.
		if (null == data) {
			writeLog("logCollectRing Error. data = null!");
			return;
		}

		StringBuilder sb = new StringBuilder();
		String listName = "";

		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:COLLECT|LIST_NAME:%s|RNAME:%s|AR:%s|DURATION:%d|SCORE:%d|PLAYCNT:%d|RID:%s|V:%s|SRC:%s",
				listName,
				data.name,
				data.artist,
				data.duration,
				data.score,
				data.playCount,
				data.rid,
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

	public void logHttpError(int errorCode, String netType){
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		// Unlike the ring events, this entry carries no SRC field.
		sb.append(String.format("|ACT:HTTP_ERROR|V:%s|N:%s|RET:%d", AppInfoUtils.getAppVersionName(), netType, errorCode));

		writeLog(sb.toString());
	}

	/**
	 * 用户尝试设置铃声时调用
	 */
	public void logApplyRing(SourceType what, RingData data){
		if (null == data) {
			writeLog("logApplyRing Error. data = null!");
			return;
		}

		StringBuilder sb = new StringBuilder();
		String listName = "";

		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:APPLY|LIST_NAME:%s|RNAME:%s|AR:%s|DURATION:%d|SCORE:%d|PLAYCNT:%d|RID:%s|V:%s|SRC:%s",
				listName,
				data.name,
				data.artist,
				data.duration,
				data.score,
				data.playCount,
				data.rid,
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

    /**
     * 用户点击播放,暂停,或者播放失败时调用
     * @param ib 用户动作
     * @param is 触发界面
     */
	public void logClickItem(ItemButton ib, ItemScene is){
		// For example, PAUSE has ordinal 1, so btn[1] writes "pause"; a new enum constant without
		// a matching array entry would throw ArrayIndexOutOfBoundsException.
		String btn[] = {"play", "pause", "failed"};
		String scene[] = {"homepage", "category", "my_ringtone", "more_options"};
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:CLICK_ITEM|BTN:%s|SCENE:%s|V:%s|SRC:%s",
				btn[ib.ordinal()],
				scene[is.ordinal()],
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

	public void logRetrieveListData(SourceType sourceType, boolean retCode, boolean cacheHit) {
		StringBuilder sb = new StringBuilder();
		String listName = "";

		sb.append(buildLogPrefix());
		// Both booleans are written as "true" or "false".
		sb.append(String.format("|ACT:RETRIEVE_LIST_DATA" +
						"|LIST_NAME:%s|RET:%s|Cache:%s|V:%s|SRC:%s",
				listName,
				String.valueOf(retCode),
				String.valueOf(cacheHit),
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

	public void logEnterList(SourceType sourceType) {
		StringBuilder sb = new StringBuilder();
		String listName = "";

		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:ENTER_LIST" +
						"|LIST_NAME:%s|V:%s|SRC:%s",
				listName,
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel() ));
		writeLog(sb.toString());
	}

    /**
     * 记录搜索操作
     * @param keyWord 搜索关键字
     * @param what 搜索类型
     */
	public void logSearch(String keyWord, String what) {
		StringBuilder sb = new StringBuilder();
		sb.append(buildLogPrefix());
		sb.append(String.format("|ACT:SEARCH|KEY_WORD:%s|TYPE:%s|V:%s|SRC:%s",
				keyWord,
				what,
				AppInfoUtils.getAppVersionName(),
				AppInfoUtils.getVersionWithChannel()));

		writeLog(sb.toString());
	}

	public void noop() {
	}

    /**
     * 向服务器发送铃声播放信息。
     */
	public void logRealPlay(String url, String name, String vendor, String mode, int startTime, int k, int kTime, int ret) {
		StringBuilder sb = new StringBuilder();
		// Sent to the server only and never written to the local log; PlayReportThread does not
		// check the request result.
		sb.append(String.format("|REALACT:VDD_PLAY|USER:%s|NE:%s|V:%s|NA:%s|VSRC:%s|PSRC:%s|START_TIME:%d|K:%d|K_TIME:%d|RET:%d",
				user,
				url,
				AppInfoUtils.getAppVersionName(),
				name,
				vendor,
				mode,
				startTime,
				k,
				kTime,
				ret));

		//发送播放信息
		PlayReportThread thread = new PlayReportThread(this, sb.toString());
		thread.start();
	}
}
