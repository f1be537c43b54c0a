/*
 * Runs a background service that regularly fetches an XML document from a configurable server URL
 * and acts on it: it may post one notification, pass new timing, enable and URL settings to a
 * handler, and save a splash-ad config and download its picture. onStart starts one shared Timer
 * that runs PushTask. Each run checks a sleep window and the stored enable switch, downloads and
 * parses the XML, then applies isEligible before parseMessage, parseConfig and parseStartAd, in
 * that order. The static helpers and PushTask share SharedPreferences keys through PrefsHelper,
 * and their read-modify-write steps hold the static LOCK. A call-state listener reacts to incoming
 * calls by starting a worker thread.
 */
package com.soldaren.ringtone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.StreamUtils;
import com.soldaren.videoringtone.R;
import com.umeng.a.f;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The service is started rather than bound, and it starts itself again when destroyed. Apart from
 * the Timer and the handler, all state lives in preferences so that it survives restarts.
 */
public class PushService extends Service {

    /**
     * A single static monitor for the whole process. It guards the push preferences and the
     * one-time Timer creation, and both the static helpers and the timer thread use it.
     */
    private static Object LOCK = new Object();
	
	private static final int notificationId = 3004;
	/**
	 * The fallback fetch URL, used while no push_function_url preference has been stored. It is
	 * built from NetUtils.getServerUrl() with "type=push" appended.
	 */
	private final String defaultPushUrl = NetUtils.getServerUrl() + "type=push";
	private boolean running = false;

    /**
     * These are the Message.what codes that PushTask sends to handler. They only need to be
     * distinct from one another, and the handler is expected to handle each one.
     */
    private final int msgSetInterval = 781;    // 设置订阅消息的时间间隔
    private final int msgSetSleep = 782;       // 设置订阅消息的休眠时间
    private final int msgNotified = 783;       // 已经弹出通知
    private final int msgSetEnable = 784;     // 设置订阅消息的开关
    private final int msgSetUrl = 785;         // 设置订阅消息的URL

    /**
     * These are the preference keys for the push feature. They are static so that the static
     * helpers can use them without an instance. The stored times are in epoch milliseconds, the
     * interval is in minutes and the sleep is in hours.
     */
    private static final String prefPushSuccessTime = "push_success_time";
    private static final String prefDisablePushTime = "disable_push_time";
    private static final String prefPushMessageVersion = "push_message_version";
    private static final String prefPushFunctionUrl = "push_function_url";
    private static final String prefPushFunctionEnable = "push_function_enable";
    private static final String prefCheckMsgInterval = "check_msg_interval";
    private static final String prefPushSleepHour = "push_sleep_hour";
    private static final String prefAppStartDate = "app_start_date";
    private static final String prefRandomCailingSwitch = "pref_random_cailing_switch";

    /**
     * These keys hold the splash-ad state. The version is used to decide whether a newer ad must
     * be downloaded, and the minimum time is read from the XML min_time attribute.
     */
    private static final String prefStartAdVer = "pref_start_ad_ver";
    private static final String prefStartAdMinTime = "pref_start_ad_min_time";
    private static final String prefStartAdPicUrl = "pref_start_ad_pic_url";

    /**
     * Created lazily in onStart under LOCK, so a service instance never runs more than one
     * schedule.
     */
    Timer timer = null;
    private Handler handler;
    private NotificationManager notificationManager = null;
	
	static final String TAG = PushService.class.getSimpleName();

    /**
     * The handler is built here, before onCreate, so it already exists when the first timer run
     * calls parseConfig or parseMessage.
     */
    public PushService()
	{
		handler = new PushMessageHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent)
	{
        // The service does not support binding; clients talk to it only through startService and
        // the static helpers.
        return null;
    }

    @Override
    public void onCreate()
	{
        super.onCreate();
        AppLogger.verbose(TAG, "***** PushService *****: onCreate");
        // The NotificationManager is fetched once here for parseMessage to use. The next statement
        // registers the call-state listener for as long as the process lives.
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Asks the system to start the service again right after it is destroyed. Any failure
            // is only printed, so destruction itself is never interrupted.
            startService(new Intent(this, PushService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The default onStartCommand calls onStart, which sets up the Timer. START_STICKY asks the
		// system to recreate the service after it is killed.
		return PushService.START_STICKY;
	}
	
    @Override
    public void onStart(Intent intent, int startId)
	{
        AppLogger.verbose(TAG, "***** PushService *****: onStart");
        // The null check under LOCK means that repeated start commands keep the first Timer. The
        // interval is read only once, when the Timer is created. With the default of 240 minutes
        // the period is 240*60*1000 = 14,400,000 ms, and the first run happens at once because the
        // delay is 0.
        synchronized (LOCK) {
            if (timer == null) {
                timer = new Timer();
                int interval = PrefsHelper.getInt(this, prefCheckMsgInterval, 240);
                AppLogger.verbose(TAG, "onStart: settimer! intervalminuts = " + interval);
                timer.scheduleAtFixedRate(new PushTask(), 0, interval * 60 * 1000L);    // 4 小时检查一次
            }
        }
    }

    // 设置是否需要推送
    public static void setPushEnabled(Context context, boolean enabled) {
        // The disable time is recorded only when the switch goes from enabled to disabled. A
        // repeated disable therefore does not move the one-week re-enable point that PushTask.run
        // checks. The switch counts as enabled when no value has been stored yet.
        synchronized (LOCK) {
            boolean curstate = PrefsHelper.getInt(context, prefPushFunctionEnable, 1) == 1;
            PrefsHelper.putInt(context, prefPushFunctionEnable, enabled? 1:0);
            if (curstate && !enabled) {
                PrefsHelper.putLong(context, prefDisablePushTime, System.currentTimeMillis());
            }
        }
    }

    /**
     * Saves the current time, which parseMessage uses to hold back level 2 and higher messages for
     * the first week.
     */
    public static void recordAppStartDate(Context context) {
        synchronized (LOCK) {
            PrefsHelper.putLong(context, prefAppStartDate, System.currentTimeMillis());
        }
    }

    /**
     * The stored URL replaces defaultPushUrl on the next timer run. It is written under LOCK,
     * which is the same lock run() holds while it reads it.
     */
    public static void setPushUrl(Context context, String url) {
        synchronized (LOCK) {
            PrefsHelper.putString(context, prefPushFunctionUrl, url);
        }
    }

    /**
     * Returns at once; the log message is handled on its own thread.
     */
    public static void uploadPushLog(String message) {
        new LogPushThread(message).start();
    }

    /**
     * Only CALL_STATE_RINGING matters. The random-ringtone preference is a string, and only the
     * exact value "1" starts work, while a missing value counts as "0".
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state){
                case TelephonyManager.CALL_STATE_RINGING:
                    AppLogger.verbose(TAG, "You Have a Incoming Call");
                    String randomCailingSwitch = PrefsHelper.getStringWithDefault(getApplicationContext(), prefRandomCailingSwitch, "0");
                    if (randomCailingSwitch.equals("1")) {
                        AppLogger.verbose(TAG, "random cailing is open");
                        // A new thread is started for each ringing event, so the telephony
                        // callback never waits for PushWorkerRunnable.
                        new Thread(new PushWorkerRunnable(this)).start();
                    } else {
                        AppLogger.verbose(TAG, "random cailing is close");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    class PushTask extends TimerTask
	{
		/**
		 * Returns true only when the root's ver and src attributes both match this install. A
		 * missing or blank attribute matches everything. If package info, application info or its
		 * meta-data cannot be read, the result is false.
		 */
		private boolean isEligible(Element push)
		{
			boolean value = false;
				
			if(push != null)
			{
				String verAttr=null, srcAttr=null;

				verAttr = push.getAttribute("ver");
				srcAttr = push.getAttribute("src");

                String curversion = null;
                String cursource= null;
				
				try 
				{
					PackageInfo pkg;
					// The app version comes from PackageInfo.versionName, and the channel comes
					// from the UMENG_CHANNEL entry in the application meta-data, which is why
					// GET_META_DATA is requested.
					pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
					if (null == pkg) 
					{
						return false;
					}
					
					ApplicationInfo appInfo;
					appInfo = getPackageManager().getApplicationInfo(getPackageName(),	PackageManager.GET_META_DATA);
					if (null == appInfo) 
					{
						return false;
					}
					
					Bundle metaData; 
					metaData = appInfo.metaData;
					if (null == metaData) 
					{
						return false;
					}

                    curversion = pkg.versionName;
                    cursource= metaData.getString("UMENG_CHANNEL");
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					e.printStackTrace();
					return false;
				}

                AppLogger.verbose(TAG, "curversion = " + curversion + ", cursrc = " + cursource);
				
				boolean validVersion = false;
				
				// Trimming comes before the emptiness test, so an attribute made only of spaces
				// matches every version.
				if (null != verAttr) 
				{
					verAttr = verAttr.trim();
				}

				if (null == verAttr || verAttr.length() == 0) 
				{
					validVersion = true;
				}
				else
				{
					try
					{
						 // ver lists versions separated by "/". For example, ver="2.1/2.2" with
						 // versionName "2.2" splits into ["2.1","2.2"] and matches on the second
						 // entry. The comparison ignores case and does not trim the individual
						 // entries.
						 String[] verArray = verAttr.split("/");
						 if(verArray != null)
						 {
							 for(int i=0; i<verArray.length; i++)
							 {
								 AppLogger.verbose(TAG, "version " + i + ": " + verArray[i]);
								 String ver = verArray[i];
								 if(ver.equalsIgnoreCase(curversion))
								 {
									 AppLogger.verbose(TAG, "Version Matched!");
									 validVersion = true;
									 break;
								 }								 
							 }
						 }
						 else
						 {
							 return false;
						 }
					}
					catch (PatternSyntaxException e)
					{
						return false;
					}				
				}
				
				boolean validSource = false;
				
				if (null != srcAttr) 
				{
					srcAttr = srcAttr.trim();
				}				
					
				// src works the same way as ver, but it is compared with the UMENG_CHANNEL value.
				// equalsIgnoreCase returns false when cursource is null, so a non-blank src never
				// matches an install without that meta-data.
				if (null == srcAttr || srcAttr.length() == 0) 
				{
					validSource = true;
				}
				else
				{
					try
					{
						 String[] srcArray = srcAttr.split("/");
						 if(srcArray != null)
						 {
							 for(int i=0; i<srcArray.length; i++)
							 {
								 AppLogger.verbose(TAG, "source " + i + ": " + srcArray[i]);
								 String src = srcArray[i];
								 if(src.equalsIgnoreCase(cursource))
								 {
									 AppLogger.verbose(TAG, "source Matched!");
									 validSource = true;
									 break;
								 }
							 }
						 }
						 else
						 {
							 return false;
						 }
					}
					catch (PatternSyntaxException e)
					{
						return false;
					}				
				}

				// Both checks must pass. A null root gives false because value starts out false.
				value = (validVersion && validSource);
			}
		 
			return value;
		}
		
		@Override
		public void run() 
		{
			AppLogger.verbose(TAG, "push task begins.");

			// If a success time has been stored and less than the sleep period has passed since
			// then, the run ends early. With the default of 72 hours the window is 72*3600*1000 =
			// 259,200,000 ms. A stored time of 0 means never, so there is no wait.
			long lastSuccessTime = PrefsHelper.getLong(PushService.this, prefPushSuccessTime, 0);
            int sleeptime = PrefsHelper.getInt(PushService.this, prefPushSleepHour, 72);
			if (0 != lastSuccessTime && System.currentTimeMillis() - lastSuccessTime < sleeptime * 3600 * 1000L) {
				AppLogger.verbose(TAG, "push task, sleep and return.");
				return;
			}

            AppLogger.verbose(TAG, "push task 1");
			
			try 
			{
                URL url;
                // The enable check, the re-enable step and the URL lookup run together under LOCK
                // so that setPushEnabled and setPushUrl cannot change them halfway through. The
                // network read below runs after the lock is released.
                synchronized (LOCK) {
                    boolean pushEnabled = PrefsHelper.getInt(PushService.this, prefPushFunctionEnable, 1) == 1;

                    if (!pushEnabled) {     // 如果将推送开关关闭了，那么一段时间后将其重新打开。
                        long disableTime = PrefsHelper.getLong(PushService.this, prefDisablePushTime, 0);
                        // 604800000 ms is seven days. setPushEnabled takes LOCK again, which works
                        // because Java monitors are reentrant. Since the switch is off at that
                        // point, the disable time is not overwritten.
                        if (System.currentTimeMillis() - disableTime > 604800000) {     // 一个星期后将推送功能开关重新打开
                            setPushEnabled(PushService.this, true);
                        } else {
                            AppLogger.verbose(TAG, "push task is disabled and returns now!");
                            return;
                        }
                    }
                    // A stored URL always wins over the default. A malformed stored value makes
                    // new URL throw, and the outer catch then ends this run.
                    String urlstr = PrefsHelper.getStringWithDefault(PushService.this, prefPushFunctionUrl, defaultPushUrl);
                    AppLogger.verbose(TAG, "push url = " + urlstr);
                    url = new URL(urlstr);
                }
				// url.getContent() is expected to return an InputStream here. Any other content
				// type fails the cast and is handled by the outer catch.
				InputStream in = (InputStream)url.getContent();

                // The whole body is read and decoded as UTF-8 into a string, because parseStartAd
                // needs the raw text to save the config file.
                String xmlContent = new String(StreamUtils.readStreamBytes(in), "UTF-8");
                if (TextUtils.isEmpty(xmlContent)) {
                    AppLogger.verbose(TAG, "return, xml content is null");
                    return;
                }

				// Features set on a factory apply only to builders created afterwards, so both
				// external-entity features are set before newDocumentBuilder is called.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体，不支持该特性的解析器照常使用
				try {
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				DocumentBuilder builder = factory.newDocumentBuilder();

                StringReader sr = new StringReader(xmlContent);
                InputSource is = new InputSource(sr);
				// The XML is parsed from the string rather than from the stream, because the
				// stream has already been read to its end.
				Element root = builder.parse(is).getDocumentElement();
				if(null == root)
				{
					if (in != null) {
				        		in.close();
					}
					AppLogger.verbose(TAG, "push task failed to parse XML message!");
					return;
				}

				// The order matters. An ineligible document returns here, so parseConfig and
				// parseStartAd run only for documents that target this version and channel.
				if(isEligible(root))
				{
                    AppLogger.verbose(TAG, "push task 2");
                    parseMessage(root);
				}
				else
				{
					if (in != null) {
						in.close();
					}

					return;
				}

				// Config is applied even when parseMessage decided not to notify.
				parseConfig(root);

				// Runs after the config step and takes the raw text so that it can save it
				// unchanged.
				parseStartAd(root, xmlContent);

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				AppLogger.verbose(TAG, "push task failed with exception.");
				e.printStackTrace();
			}
		}

		/**
		 * Reads only the first msg element. Its first child, when it is text or CDATA, becomes the
		 * notification text. Then the level, version and action gates are applied, and at most one
		 * notification is posted for each new version.
		 */
		private void parseMessage(Element root)
		{
            AppLogger.verbose(TAG, "==========parseMsg ");
			NamedNodeMap attrs = null;
			String msg = null;
			String verStr = null;
			String action = null;
			String parameter = null;
			String downOnSpot = null; // 直接下载

            NodeList nodeList = root.getElementsByTagName("msg");
            if(nodeList != null && nodeList.getLength() > 0)
            {
                // If the first child is an element or is missing, msg stays null and the
                // notification has no ticker or body text.
                Node node = nodeList.item(0);
                Node textNode = node.getFirstChild();

                if (null != textNode && textNode instanceof CharacterData) {
                    CharacterData text = (CharacterData) textNode;
                    msg = text.getData();
                }

                AppLogger.verbose(TAG, "push task 3");
                attrs = node.getAttributes();

                String levelStr = AppInfoUtils.getAttributeValue(attrs, "level");
                // The level defaults to 2 when the attribute is missing or not a number, so such
                // messages are held back during the first week.
                int level = 2;

                if (null != levelStr && levelStr.length() > 0) {
                    try {
                        level = Integer.valueOf(levelStr);
                    } catch (Exception e) {
                    }
                }
                AppLogger.verbose(TAG, "push task 4, level = " + level);

                // 一个星期后不再保密
                if (level >= 2) {
                    // If no start date has been recorded, appstartdate is 0 and timediff is huge,
                    // so the message is not held back.
                    long appstartdate = PrefsHelper.getLong(PushService.this, prefAppStartDate, 0);

                    long timediff = System.currentTimeMillis() - appstartdate;
                    if (timediff < 604800000) { // 一周内不弹出订阅消息
                        return;
                    }
                }

                verStr = AppInfoUtils.getAttributeValue(attrs, "ver");

                int oldver = 0;

                // The message version is only ever raised. An unparsable or missing ver gives
                // newver 0, which never beats a stored value of 0 or more.
                oldver = PrefsHelper.getInt(PushService.this, prefPushMessageVersion, 0);

                int newver = 0;

                if (null != verStr && verStr.length() > 0) {
                    try {
                        newver = Integer.valueOf(verStr);
                    } catch (Exception e) {
                    }
                }

                AppLogger.verbose(TAG, "push task 5: newver = " + newver + ", oldver = " + oldver);
                if (newver > oldver) {
                    action = AppInfoUtils.getAttributeValue(attrs, "action");
                    // Only the actions search, play, update and ad lead to a notification; any
                    // other value is silently skipped.
                    if (action.equalsIgnoreCase("search") || action.equalsIgnoreCase("play") || action.equalsIgnoreCase("update") || action.equalsIgnoreCase("ad")) {

                        AppLogger.verbose(TAG, "push task, action = " + action);

                        parameter = AppInfoUtils.getAttributeValue(attrs, "para");

                        // 直接下载
                        downOnSpot = AppInfoUtils.getAttributeValue(attrs, "down_on_spot");
                        Resources res = PushService.this.getResources();
                        String appName = res.getString(R.string.app_name);

                        // The action, para and down_on_spot values are passed as extras for
                        // RingToneDuoduoActivity to act on. Empty para and down_on_spot values are
                        // left out rather than stored as empty strings.
                        Intent notificationIntent = new Intent(PushService.this, RingToneDuoduoActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        notificationIntent.putExtra("action", action);

                        if (parameter != null && parameter.length() > 0) {
                            notificationIntent.putExtra("para", parameter);
                        }

                        // 直接下载
                        if (downOnSpot != null && downOnSpot.length() > 0) {
                            notificationIntent.putExtra("down_on_spot", downOnSpot);
                        }

                        // Using FLAG_CANCEL_CURRENT with the fixed request code replaces any
                        // earlier PendingIntent, so the extras always come from the latest
                        // message.
                        PendingIntent intent = PendingIntent.getActivity(PushService.this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        Notification notification = new Notification(R.drawable.icon, msg, System.currentTimeMillis());
                        // FLAG_AUTO_CANCEL removes the notification once it is tapped. The
                        // notification uses the fixed notificationId, so a newer message replaces
                        // an older one in the shade.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        //获得系统时间
                        Date date = new Date(System.currentTimeMillis());
                        // Date.getHours() uses the device's local time zone.
                        int hour = 10; // 默认10点
                        if (date != null) {
                            hour = date.getHours();
                        }

                        // The notification is posted at any hour, but the default sound, vibration
                        // and lights are added only from 09:00 to 22:59. At 23:30, for example, it
                        // appears silently.
                        if (hour >= 9 && hour < 23) { // 9点到23点弹出消息
                            notification.defaults = Notification.DEFAULT_ALL;
                            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        }

                        notification.setLatestEventInfo(PushService.this, appName, msg, intent);

                        notificationManager.notify(notificationId, notification);
                        // The version is saved only after notify, so the same message version is
                        // never posted twice.
                        PrefsHelper.putInt(PushService.this, prefPushMessageVersion, newver);

                        // 增加通知栏用户行为统计
                        handler.sendEmptyMessage(msgNotified);
                        f.b(PushService.this, "PUSH_NOTIF");

                    }
                }
            }
		}

        // 解析开机闪屏广告
        private void parseStartAd(Element root, String xmlContent) {
            // Works on the first startad element. It checks the version range, ad version, time
            // window and blocked channels in that order, then saves the XML and downloads the
            // picture for this screen size. Failing any check ends the method before anything is
            // written.
            AppLogger.verbose(TAG, "==============parseStartAd");

            // 依次判断版本号、时间和渠道，全部满足之后才开始下载图片，否则直接退出函数
            NamedNodeMap attrs = null;
            String start_ver_str = null;
            String end_ver_str = null;
            String start_time = null;
            String end_time = null;
            String ver_str = null;
            String min_time = null;
            String pic_url = null;
            String disable_src = null;
            String apkurl = null;
            String adurl = null;
            String packagename = null;

            NodeList nodeList = root.getElementsByTagName("startad");
            if(nodeList != null && nodeList.getLength() > 0)
            {
                Node node = nodeList.item(0);
                attrs = node.getAttributes();

                start_ver_str = AppInfoUtils.getAttributeValue(attrs, "start_ver");
                end_ver_str = AppInfoUtils.getAttributeValue(attrs, "end_ver");
                AppLogger.verbose(TAG, "start_ver:" + start_ver_str + " end_ver:" + end_ver_str);

                start_time = AppInfoUtils.getAttributeValue(attrs, "start_time");
                end_time = AppInfoUtils.getAttributeValue(attrs, "end_time");
                AppLogger.verbose(TAG, "start_time:" + start_time + " end_time:" + end_time);

                ver_str = AppInfoUtils.getAttributeValue(attrs, "ver");
                min_time = AppInfoUtils.getAttributeValue(attrs, "min_time");
                AppLogger.verbose(TAG, "ver:" + ver_str + " min_time:" + min_time);

                disable_src = AppInfoUtils.getAttributeValue(attrs, "disable_src");
                AppLogger.verbose(TAG, "disable_src:" + disable_src);

                // apk url和广告url
                apkurl = AppInfoUtils.getAttributeValue(attrs, "apkurl");
                AppLogger.verbose(TAG, "apkurl:" + apkurl);

                adurl = AppInfoUtils.getAttributeValue(attrs, "adurl");
                AppLogger.verbose(TAG, "adurl:" + adurl);

                packagename = AppInfoUtils.getAttributeValue(attrs, "packagename");
                AppLogger.verbose(TAG, "packagename:" + packagename);
                // 根据分辨率选择不同的图片
                int screen_width = AppInfoUtils.getContext().getResources().getDisplayMetrics().widthPixels;
                // Screens 480 px wide or wider get url_big, and narrower ones get url_small.
                if (screen_width >= 480) {
                    pic_url = AppInfoUtils.getAttributeValue(attrs, "url_big");
                    AppLogger.verbose(TAG, "url_big:" + pic_url);
                } else {
                    pic_url = AppInfoUtils.getAttributeValue(attrs, "url_small");
                    AppLogger.verbose(TAG, "url_small:" + pic_url);
                }

            }
            else {
                AppLogger.verbose(TAG, "no start ad!");
                return;
            }

            // 判断当前版本是否有效
            if (!start_ver_str.equals("") && end_ver_str.equals("") && AppInfoUtils.getVersionName().compareTo(start_ver_str) < 0) {
                AppLogger.verbose(TAG, "return, cur version too small");
                return;
            }

            // This branch handles an upper bound only.
            if (start_ver_str.equals("") && !end_ver_str.equals("") && AppInfoUtils.getVersionName().compareTo(end_ver_str) > 0) {
                AppLogger.verbose(TAG, "return, cur version too big");
                return;
            }

            // When both bounds are set, the current version must fall between them, ends included.
            // When neither is set, all versions pass.
            if (!start_ver_str.equals("")
                && !end_ver_str.equals("")
                && (AppInfoUtils.getVersionName().compareTo(start_ver_str) < 0 || AppInfoUtils.getVersionName().compareTo(end_ver_str) > 0)) {
                AppLogger.verbose(TAG, "return, current ver:" + AppInfoUtils.getVersionName() + "out of valide version range");
                return;
            }

            // 检查ver是否更新
            int oldver = 0;
            // Like the message version, the ad version must be strictly higher than the stored
            // one. Because the stored value is updated only after a successful download, a failed
            // download is tried again on later runs.
            oldver = PrefsHelper.getInt(AppInfoUtils.getContext(), prefStartAdVer, 0);
            int newver = 0;

            if (null != ver_str && ver_str.length() > 0) {
                try {
                    newver = Integer.valueOf(ver_str);
                } catch (Exception e) {
                }
            }

            AppLogger.verbose(TAG, "push task start ad: newver = " + newver + ", oldver = " + oldver);
            if (newver <= oldver) {
                AppLogger.verbose(TAG, "return, cur ver <= old ver");
                return;
            }

            // 判断当前时间是否在生效时间内
            Calendar curTime = Calendar.getInstance();
            AppLogger.verbose(TAG, "cur date, year:"+curTime.get(Calendar.YEAR)
                                    +" month:"+curTime.get(Calendar.MONTH)+" day:"+curTime.get(Calendar.DATE)
                                    +" hour:"+curTime.get(Calendar.HOUR_OF_DAY));
            // Both ends of the time window are required. If either is missing or malformed, the ad
            // is skipped. The window includes both ends, and each end is accurate to the hour
            // because parseDate clears minutes and seconds.
            Calendar start = parseDate(start_time);
            Calendar end = parseDate(end_time);
            if (start == null || end == null) {
                return;
            }
            AppLogger.verbose(TAG, "begin date, year:"+start.get(Calendar.YEAR)
                    +" month:"+start.get(Calendar.MONTH)+" day:"+start.get(Calendar.DATE)
                    +" hour:"+start.get(Calendar.HOUR_OF_DAY));
            AppLogger.verbose(TAG, "end date, year:"+end.get(Calendar.YEAR)
                    +" month:"+end.get(Calendar.MONTH)+" day:"+end.get(Calendar.DATE)
                    +" hour:"+end.get(Calendar.HOUR_OF_DAY));

            if (curTime.compareTo(start) < 0 || curTime.compareTo(end) > 0) {
                AppLogger.verbose(TAG, "return, current time 不在广告投放日期内");
                return;
            }

            // 判断当前渠道是否需要关闭广告
            String curSrc = AppInfoUtils.getVersionWithChannel();
            // disable_src is a list of channels separated by "/". Matching uses contains, so each
            // entry blocks any channel string it appears in. Empty entries, such as the one from
            // an empty attribute, are ignored.
            String[] disableSrcArr = disable_src.split("/");
            if (curSrc == null || disableSrcArr == null) {
                return;
            }
            AppLogger.verbose(TAG, "cur channel:" + AppInfoUtils.getVersionWithChannel());
            for (String channel : disableSrcArr) {
                AppLogger.verbose(TAG, " disable src:" + channel);
            }
            for (String channel : disableSrcArr) {
                if (channel.length() > 0 && curSrc.contains(channel)) {
                    AppLogger.verbose(TAG, "return, cur src:" + curSrc + "当前渠道禁止广告投放！");
                    return;
                }
            }
            // 所有条件均已经满足，记录配置信息，并开始下载图片
            int minTime = 3;
            // The minimum display time stays at 3 when min_time is missing or not a number.
            try {
                minTime = Integer.parseInt(min_time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            PrefsHelper.putInt(AppInfoUtils.getContext(), prefStartAdMinTime, minTime);
            // The whole XML document is saved as the ad config, not just the startad element. The
            // parent directory is created first so that the write does not fail on a fresh
            // install.
            String configFilePath = AppDirManager.getConfigPath(AppDirManager.ConfigFile.AD_CONFIG);
            try {
                File configFile = new File(configFilePath);
                File fileDir = new File(configFile.getParent());
                if (fileDir != null) {
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                }
                FileUtils.writeTextFile(configFilePath, xmlContent);
                AppLogger.verbose(TAG, "save push.xml success");
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.verbose(TAG, "当前版本需要展示广告");
            // The picture file name includes the ad version, so each version downloads to its own
            // cache file.
            String pngPath = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "startad_" + ver_str + ".png";
            String pngPathTmp = pngPath + ".tmp";
            // The download goes to a .tmp path and is renamed afterwards, so the final .png path
            // only ever holds a complete download.
            if(NetUtils.downloadFile(pic_url, pngPathTmp, false)) {
                int iver = 0;
                try {
                    iver = Integer.parseInt(ver_str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The version is recorded before the rename. If the rename then fails, this
                // version will not be downloaded again on later runs.
                PrefsHelper.putInt(AppInfoUtils.getContext(), prefStartAdVer, iver);
                try {
                    File f = new File(pngPathTmp);
                    if (f.renameTo(new File(pngPath))) {
                        AppLogger.verbose(TAG, "download startad pic success");
                    } else {
                        AppLogger.verbose(TAG, "download startad pic success, but rename failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.verbose(TAG, "download startad pic error");
                // On failure, a one-off retry is scheduled one hour later on a new Timer, separate
                // from the service's periodic one. StartAdRetryTask receives the same URL, paths
                // and version.
                Timer timer = new Timer();
                timer.schedule(new StartAdRetryTask(this, pic_url, pngPathTmp, ver_str, pngPath), 60*60*1000);
            }

        }

        // 例如 2016061409，二零一六年六月一十四号 九点
        private Calendar parseDate(String date) {
            // Expects exactly ten digits in the form yyyyMMddHH, after trimming. It returns null
            // for a null, empty or wrongly sized string, or when a part is not a number.
            if(date==null || date.length()==0){
                return null;
            }
            date = date.trim();
            if( date.length() != 10){
                AppLogger.warn(TAG, "time format error:"+date);
                return null;
            }
            Calendar c = Calendar.getInstance();
            // clear() resets every field, so the minutes, seconds and milliseconds are zero and
            // the result falls exactly on the hour.
            c.clear();
            String year = date.substring(0, 4);
            String mon = date.substring(4, 6);
            String day = date.substring(6, 8);
            String hour = date.substring(8, 10);

            try {
                c.set(Calendar.YEAR,Integer.parseInt(year));
                // Calendar months start at zero, so "01" becomes 0. The Calendar is lenient by
                // default, so out-of-range values roll over instead of causing an error.
                c.set(Calendar.MONTH,Integer.parseInt(mon)-1);
                c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(day));
                c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
            } catch (NumberFormatException e) {
                // A part that is not a number gives null, and parseStartAd then skips the ad.
                c=null;
                e.printStackTrace();
            }

            return c;
        }

        // 解析自定义配置信息，包括获取消息的间隔时间、休眠时间等
        private void parseConfig(Element root) {
            // Reads the first config element and posts each valid setting to the handler instead
            // of writing it directly. Missing or bad values are ignored one by one, so one bad
            // attribute does not block the others.
            AppLogger.verbose(TAG, "==========parseConfig ");
            NamedNodeMap config_attrs = null;
            int interval = 0;
            int sleep = 0;
            NodeList nodeList = root.getElementsByTagName("config");
            if(nodeList != null && nodeList.getLength() > 0)
            {
                Node node = nodeList.item(0);

                config_attrs = node.getAttributes();

                String intervalStr = AppInfoUtils.getAttributeValue(config_attrs, "interval");

                AppLogger.verbose(TAG, "push task config,interval = " + intervalStr);

                // 只是传递消息，让主线程修改变量和配置信息,另外间隔时间不能小于30分钟
                try {
                    // A missing or non-numeric interval throws NumberFormatException, which is
                    // swallowed. The value must be above 30, so 30 itself is ignored and 31 is
                    // passed on.
                    interval = Integer.valueOf(intervalStr);

                    if (interval > 30) {
                        Message msg = handler.obtainMessage(msgSetInterval, interval);

                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }


                String sleepstr = AppInfoUtils.getAttributeValue(config_attrs, "sleep");

                AppLogger.verbose(TAG, "push task config,sleep = " + sleepstr);

                // 只是传递消息，让主线程修改变量和配置信息
                try {
                    // sleep is posted only when it is a positive number.
                    sleep = Integer.valueOf(sleepstr);

                    if (sleep > 0) {
                        Message msg = handler.obtainMessage(msgSetSleep, sleep);

                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                }

                String enablestr = AppInfoUtils.getAttributeValue(config_attrs, "enable");

                // The enable value is passed on as a raw string; the handler interprets it.
                if (null != enablestr && enablestr.length() > 0) {
                    // 只是传递消息，让主线程修改变量和配置信息
                    Message msg = handler.obtainMessage(msgSetEnable, enablestr);

                    handler.sendMessage(msg);
                }

                String push_url_str = AppInfoUtils.getAttributeValue(config_attrs, "push_url");

                if (null != push_url_str && push_url_str.length() > 0) {

                    boolean valid = true;
                    // The new URL is posted only when java.net.URL accepts it, so a malformed
                    // value never reaches the stored push URL.
                    try {
                        new URL(push_url_str);
                    } catch (MalformedURLException e) {
                        valid = false;
                    }

                    // 只是传递消息，让主线程修改变量和配置信息
                    if (valid) {
                        Message msg = handler.obtainMessage(msgSetUrl, push_url_str);

                        handler.sendMessage(msg);
                    }
                }
            }
        }
	}

}
