/*
 * Static helpers that answer questions about the device, the app package, the carrier and whether
 * ads may be shown, all from one process-wide Context stored by setContext. Most getters read that
 * Context lazily and cache their first answer in static fields, so setContext must run before the
 * first call, or some getters keep a fallback value for the rest of the process. Carrier detection
 * checks both SIM slots, then a dual-SIM helper, then the telephony subscriber ID, and isCmcc
 * caches the outcome. Ad gating combines string resources, remote config values and a first-launch
 * timestamp stored in preferences per version and channel.
 */
package com.soldaren.ringtone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.activity.SplashScreenActivity;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.DualSimHelper;
import com.soldaren.videoringtone.R;
import com.sms.auth.SmsManagerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppInfoUtils {
  private static final String TAG             = AppInfoUtils.class.getSimpleName();

  /**
   * Set by setContext and read by most methods here; while it is null, several getters return -1,
   * null or true instead of querying the system.
   */
  private static Context      context         = null;
  private static String       userId          = null;
  private static String       deviceModel     = null;
  private static String       osVersion       = null;
  private static String       versionNameCache  = null;
  private static String       versionWithChannelCache = null;
  private static String       macAddress      = null;
  private static String       deviceId        = null;
  private static String       subscriberId    = null;

  private static final String FIRST_START_TIME_KEY              = "first_start_time:";

  /**
   * Public switch read only by isBaiduAdEnabled, which returns false at once when it is false.
   */
  public static boolean       adEnabled      = true;

  /**
   * Zero means not loaded yet, so an app whose real version code is 0 would be looked up again on
   * every call.
   */
  private static int versionCodeCache = 0;

  /**
   * An empty string means getVersionName has not loaded a name yet.
   */
  private static String       versionNameText        = "";

  public enum CarrierType {
    CM, CT, CU
  }
  
  /**
   * Null until isCmcc first runs; after that it holds that answer for the life of the process.
   */
  private static Boolean isCmccCache = null;

  /**
   * Builds the ID once through initUserId and caches it, so later calls never recompute it.
   */
  public static String getUserId() {
    if (userId == null) {
      try {
        initUserId();
      }
      catch (Exception e) {
      }
      // The fallback is cached too, so calling this before setContext pins the ID to DEFAULT_USER
      // for the whole process.
      if (userId == null) {
        userId = "DEFAULT_USER";
      }
    }
    return userId;
  }

  // 获取手机号
  public static String getPhoneNumber(){
    // Needs a Context that is already set, and it may return null or an empty string when the SIM
    // exposes no number.
    TelephonyManager phoneMgr = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
    String num = phoneMgr.getLine1Number();
    AppLogger.verbose(TAG, "phone num:" + num);
    // 去掉+86 或中间的空格
    if (!TextUtils.isEmpty(num)) {
      num.trim();
      // For example, "+86 138 0000 0000" becomes "13800000000" after the prefix, spaces and tabs
      // are removed.
      num = num.replace("+86", "");
      num = num.replace(" ", "");
      num = num.replace("\t", "");
    }

    return num;
  }

  public static String getMacAddress() {
    // A result is cached only once it is non-null; the placeholder below is cached as well, so an
    // address is never read after the first miss.
    if (macAddress == null) {
      if (context != null) {
        WifiManager wifi = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
          macAddress = wifi.getConnectionInfo().getMacAddress();
        }
      }
      if (macAddress == null)// 如果不能获得mac地址，就统一取一个特殊的值
      {
        macAddress = "MAC_ADDR_UNAVAILABLE";
      }
    }
    return macAddress;
  }

  public static void setContext(Context context) {
    AppInfoUtils.context = context;
  }

  public static Context getContext() {
    return context;
  }

  public static NetworkInfo getActiveNetworkInfo() {
    if (context == null) {
      return null;
    }
    ConnectivityManager conMgr = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    return conMgr.getActiveNetworkInfo();
  }

  /**
   * Returns -1 when there is no Context or no telephony service; otherwise it returns the
   * TelephonyManager network type constant.
   */
  public static int getNetworkType() {
    if (context == null) {
      return -1;
    }
    TelephonyManager telephonyManager = ((TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE));
    if (telephonyManager == null) {
      return -1;
    }
    return telephonyManager.getNetworkType();
  }

  /**
   * Synchronized so that concurrent callers share one lookup; a null answer is not cached, so the
   * next call asks again.
   */
  public synchronized static String getDeviceId() {
    if (context == null)
      return null;
    if (deviceId == null) {
      TelephonyManager telephonyManager = ((TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE));
      if (telephonyManager == null) {
        return null;
      }
      deviceId = telephonyManager.getDeviceId();
    }
    return deviceId;
  }

  /**
   * Same caching rule as getDeviceId: the value is stored only when non-null, and a missing
   * Context or service gives null.
   */
  public synchronized static String getSubscriberId() {
    if (context == null)
      return null;
    if (subscriberId == null) {
      TelephonyManager telephonyManager = ((TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE));
      if (telephonyManager == null) {
        return null;
      }
      subscriberId = telephonyManager.getSubscriberId();
    }
    return subscriberId;
  }

  /**
   * 生成一个用户唯一标志。优先使用设备标志，否则使用CPU序列号。
   */
  static public void initUserId() {
    // Without a Context this leaves userId untouched, which makes getUserId fall back to
    // DEFAULT_USER.
    if (context == null) {
      return;
    }
    String deviceId = getDeviceId();
    if (deviceId == null) {
      // An empty or missing CPU serial leaves userId null.
      String cpuSerial = readCpuSerial();
      if (cpuSerial != null && !cpuSerial.equals("")) {
        userId = cpuSerial;
      }
    }
    else {
      userId = deviceId;
    }
  }

  /**
   * Returns the trimmed value of the first cpuinfo line that contains "Serial", or null if none is
   * found within 99 lines or reading fails.
   */
  private static String readCpuSerial() {
    String result = null;

    Process process = null;
    try {
      process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
      InputStreamReader ir = new InputStreamReader(process.getInputStream());
      LineNumberReader input = new LineNumberReader(ir);

      // 最多读取前99行
      // 如果没找到则返回空
      for (int i = 1; i < 100; i++) {
        String str = input.readLine();
        if (str != null) {
          if (str.indexOf("Serial") > -1) {
            // The value is the text after the first colon, so "Serial : ABC" gives "ABC"; a line
            // with no colon gives indexOf -1 + 1 = 0, and the whole trimmed line is kept.
            result = str.substring(str.indexOf(":") + 1, str.length());
            result = result.trim();
            break;
          }
        }
        else {
          break;
        }
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      // also closes the process's streams
      if (process != null) {
        // Destroying the process in finally also runs when reading throws.
        process.destroy();
      }
    }

    return result;
  }

  public static String getDeviceModel() {
    if (deviceModel == null) {
      // The cached form is BRAND>PRODUCT>MODEL, with ">" as the separator that callers can split
      // on.
      deviceModel = Build.BRAND + ">" + Build.PRODUCT + ">" + Build.MODEL;
      if (deviceModel == null) {
        deviceModel = "Unknown_Model";
      }

    }
    return deviceModel;
  }

  public static String getOsVersion() {
    if (osVersion == null) {
      // The cached form is SDK level and release joined by ">", for example "19>4.4.2".
      osVersion = Build.VERSION.SDK_INT + ">" + Build.VERSION.RELEASE;
      if (osVersion == null) {
        osVersion = "Unknown_Version";
      }

    }
    return osVersion;
  }

  /**
   * Returns the version prefix resource, the versionName, "_", the channel meta-data value and the
   * suffix resource, and caches that string after the first success.
   */
  public static String  getVersionWithChannel(){
    if (versionWithChannelCache == null) {
      String installSource = "unknown";
      try {
        PackageInfo info = context.getPackageManager()
            .getPackageInfo(
                context.getPackageName(), 0);

        ApplicationInfo appinfo = context.getPackageManager()
            .getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_META_DATA);
        if (appinfo != null) {
          Bundle data = appinfo.metaData;
          if (data != null) {
            // Bundle.getString gives null when the key is absent, and that null is then
            // concatenated as the text "null".
            installSource = data.getString("UMENG_CHANNEL");
            AppLogger.verbose(TAG, "channel = " + installSource);
          }
        }

        versionWithChannelCache = context.getResources().getString(R.string.app_version_prefix) + info.versionName +
            "_" + installSource + context.getResources().getString(R.string.install_source_suffix);
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        // This fallback is returned but not cached, so the next call tries the package lookup
        // again.
        return context.getResources().getString(R.string.app_version_prefix) + "0.0.0.0" + context.getResources().getString(R.string.install_source_suffix);
      }
    }
    return versionWithChannelCache;
  }

  public static String getPackageName() {
    return context.getPackageName();
  }

  public static String getAppVersionName() {
    if (versionNameCache == null) {
      try {
        PackageInfo info = context.getPackageManager()
            .getPackageInfo(
                context.getPackageName(), 0);

        versionNameCache = context.getResources().getString(R.string.app_version_prefix) + info.versionName;
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return context.getResources().getString(R.string.app_version_prefix) + "0.0.0.0";
      }
    }
    return versionNameCache;
  }

  /**
   * Returns the raw versionCode, or 0 when the lookup fails.
   */
  public static int getVersionCode() {
    if (versionCodeCache == 0) {
      try {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        if (info != null) {
          versionCodeCache = info.versionCode;
        }
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    return versionCodeCache;
  }

  /**
   * Returns the bare versionName with no prefix, or an empty string when the lookup fails.
   */
  public static String getVersionName() {
    if (versionNameText.equals("")) {
      try {
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        if (info != null) {
          versionNameText = info.versionName;
        }
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    return versionNameText;
  }

  public static String getEnglishName() {
    return context.getResources().getString(R.string.english_name);
  }

  /**
   * An empty or null name counts as not installed; otherwise the answer is whether PackageManager
   * knows the package.
   */
  public static boolean isPackageInstalled(String packageName) {
    boolean hasInstalled = false;
    if (!TextUtils.isEmpty(packageName)) {
      PackageInfo packageInfo = null;
      try {
        packageInfo = context.getPackageManager().getPackageInfo(packageName,
            0);
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        packageInfo = null;
      }
      if (packageInfo == null) {
        hasInstalled = false;
      }
      else {
        hasInstalled = true;
      }
    }
    return hasInstalled;
  }

  /**
   * Hands the file to whatever activity views APK archives; NEW_TASK is needed because the stored
   * Context may not be an Activity.
   */
  public static void installApk(String filename) {
    Uri uri = Uri.fromFile(new File(filename));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    context.startActivity(intent);
  }

  /**
   * Broadcasts a launcher request for a home-screen shortcut to the splash screen, named with the
   * app label; nothing is sent if the label cannot be read.
   */
  public static void installShortcut(Context context) {
    Intent shortcut = new Intent(
        "com.android.launcher.action.INSTALL_SHORTCUT");

    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.setClass(context, SplashScreenActivity.class);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

    String title = null;
    try {
      final PackageManager pm = context.getPackageManager();
      title = pm.getApplicationLabel(
          pm.getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA)).toString();
    }
    catch (Exception e) {
      return;
    }
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

    // 不允许重复创建
    shortcut.putExtra("duplicate", false);

    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,
        R.drawable.icon);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    context.sendBroadcast(shortcut);
  }

  /**
   * Like installShortcut, but it uses the caller's title and icon and passes launchType to the
   * splash screen; CLEAR_TOP with SINGLE_TOP lets an already running instance be reused.
   */
  public static void installShortcutWithLaunchType(Context context, String title, String launchType) {
    Intent shortcut = new Intent(
        "com.android.launcher.action.INSTALL_SHORTCUT");

    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    shortcutIntent.setClass(context, SplashScreenActivity.class);
    // 设置 launch type 的值，可以由此决定要启动的页面
    shortcutIntent.putExtra("launch_type", launchType);
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
    shortcut.putExtra("duplicate", false);
    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context,
        R.drawable.shortcu_ring_logo);
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    context.sendBroadcast(shortcut);
  }

  /**
   * 移除快捷方式
   */
  public static void removeShortcut(Context context) {
    Intent shortcut = new Intent(
        "com.android.launcher.action.UNINSTALL_SHORTCUT");

    String title = null;
    try {
      final PackageManager pm = context.getPackageManager();
      title = pm.getApplicationLabel(
          pm.getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA)).toString();

    }
    catch (Exception e) {
    }
    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName()));

    context.sendBroadcast(shortcut);
  }

  /**
   * Looks for a launcher favorites row whose title equals the app label; the provider authority
   * depends on the SDK level.
   */
  public static boolean hasShortcut(Context context) {

    String title = null;
    try {
      final PackageManager pm = context.getPackageManager();
      title = pm.getApplicationLabel(
          pm.getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA)).toString();
    }
    catch (Exception e) {
    }

    final String uriStr;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      uriStr = "content://com.android.launcher.settings/favorites?notify=true";
    }
    else {
      uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
    }
    final Uri contentUri = Uri.parse(uriStr);
    final Cursor c = context.getContentResolver().query(contentUri, null,
        "title=?", new String[] { title }, null);
    // A null cursor, for example when the provider is missing, counts as no shortcut.
    boolean found = c != null && c.getCount() > 0;
    if (c != null) {
      c.close();
    }
    return found;
  }

  /**
   * Gives "" for a missing attribute or a null value, so callers never receive null.
   */
  public static String getAttributeValue(NamedNodeMap attributes, String name) {
    Node n = attributes.getNamedItem(name);
    if (n == null)
      return "";
    String value = n.getNodeValue();
    if (value == null)
      value = "";
    return value;
  }

  /**
   * 将bitmap转换为png格式的字节串
   */
  public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean release) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
    if (release)
      bitmap.recycle();
    // Recycling happened after compress had already written every byte to the stream, so the
    // result is not affected.
    byte[] datas = bos.toByteArray();
    try {
      bos.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return datas;
  }

  /**
   * Returns false without dispatching when there is no Context or the event name is null or empty;
   * otherwise it dispatches and returns true.
   */
  public static boolean reportEvent(String eventName) {

    if (context == null || eventName == null || eventName.length() == 0) {
      return false;
    }

    // 友盟统计事件
    com.umeng.a.f.a(context, eventName);

    return true;
  }

  // 上报事件发生的时长
  public static void reportEventWithDuration(Context context, final String eventId,
                                             HashMap<String, String> map, long duration) {
    // Writes the duration under "__ct__" into the caller's own map, replacing any earlier value
    // for that key.
    map.put("__ct__", String.valueOf(duration));
    com.umeng.a.f.a(context, eventId, map);
  }

  /**
   * Opens the bundled silence.aac asset, and gives null when there is no Context or the open
   * throws.
   */
  public static AssetFileDescriptor getSilenceAssetFd(String filepath) {
    AssetFileDescriptor assetFileDescriptor = null;
    if (context != null) {
      try {
        AssetFileDescriptor fd = context.getResources().getAssets().openFd("silence.aac");

        if (fd != null) {
          assetFileDescriptor = fd;
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    return assetFileDescriptor;
  }

  /**
   * Returns true when there is no Context or the resource flag is "false"; otherwise the first
   * call stores the current time and returns false, and later calls return true once two hours
   * have passed.
   */
  public static boolean shouldShowChannelAppWall() {
    if (context == null) {
      return true;
    }
    String text = context.getResources().getText(R.string.show_channel_app_wall).toString();
    if (text.equalsIgnoreCase("false")) {
      return true;
    }
    // The key combines a prefix with getVersionWithChannel, so a new version or channel starts a
    // fresh window, and the two ad checks below share this timestamp.
    long startTime = PrefsHelper.getLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
        0);
    long currentTime = System.currentTimeMillis();
    if (startTime == 0) {
      PrefsHelper.putLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
          currentTime);
      return false;
    }
    if (currentTime - startTime < TimeConstants.ONE_HOUR_MS * 2) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * A no_banner_ad resource of "true" blocks the banner before any timing is checked; the
   * remaining steps are the same two-hour first-launch window as shouldShowChannelAppWall.
   */
  public static boolean shouldShowBannerAd() {
    if (context == null) {
      return true;
    }

    if (context.getResources().getString(R.string.no_banner_ad).equals("true")) {
      return false;
    }

    String text = context.getResources().getText(R.string.show_banner_ad_after_24hr).toString();
    if (text.equalsIgnoreCase("false")) {
      return true;
    }
    long startTime = PrefsHelper.getLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
        0);
    long currentTime = System.currentTimeMillis();
    if (startTime == 0) {
      PrefsHelper.putLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
          currentTime);
      return false;
    }
    if (currentTime - startTime < TimeConstants.ONE_HOUR_MS * 2) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Same flow as shouldShowBannerAd, but gated by the wall-ad resources, and it shares the same
   * stored first-launch time.
   */
  public static boolean shouldShowWallAd() {
    if (context == null) {
      return true;
    }

    if (context.getResources().getString(R.string.no_wall_ad).equals("true")) {
      return false;
    }

    String text = context.getResources().getText(R.string.show_wall_ad_after_24hr).toString();
    if (text.equalsIgnoreCase("false")) {
      return true;
    }
    long startTime = PrefsHelper.getLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
        0);
    long currentTime = System.currentTimeMillis();
    if (startTime == 0) {
      PrefsHelper.putLong(null, FIRST_START_TIME_KEY + getVersionWithChannel(),
          currentTime);
      return false;
    }
    if (currentTime - startTime < TimeConstants.ONE_HOUR_MS * 2) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Enabled only when the resource opt-out is not "true" and the remote duration config is
   * non-empty and not "0"; a Context must already be set.
   */
  public static boolean isDomobAdEnabled() {
    boolean isDomobAdEnabled = false;
    if (!context.getResources().getString(R.string.no_domob_ad).equals("true")) {
      String duration = AppConfig.getInstance().getConfigValue(AppConfig.DOMOB_AD_DURATION_KEY);

      if (!TextUtils.isEmpty(duration) && !"0".equalsIgnoreCase(duration)) {
        isDomobAdEnabled = true;
      }
    }

    return isDomobAdEnabled;
  }

  /**
   * Same rule as isDomobAdEnabled, with its own resource flag and config key.
   */
  public static boolean isTencentAdEnabled() {
    boolean isTencentAdEnabled = false;
    if (!context.getResources().getString(R.string.no_tencent_ad).equals("true")) {
      String duration = AppConfig.getInstance().getConfigValue(AppConfig.TENCENT_AD_DURATION_KEY);

      if (!TextUtils.isEmpty(duration)&& !"0".equalsIgnoreCase(duration)) {
        isTencentAdEnabled = true;
      }
    }

    return isTencentAdEnabled;
  }

  /**
   * Same rule as isDomobAdEnabled, with its own resource flag and config key.
   */
  public static boolean isTaobaoAdEnabled() {
    boolean isTaobaoAdEnabled = false;
    if (!context.getResources().getString(R.string.no_taobao_ad).equals("true")) {
      String duration = AppConfig.getInstance().getConfigValue(AppConfig.TAOBAO_AD_DURATION_KEY);

      if (!TextUtils.isEmpty(duration)&& !"0".equalsIgnoreCase(duration)) {
        isTaobaoAdEnabled = true;
      }
    }

    return isTaobaoAdEnabled;
  }

  /**
   * Adds two conditions to the common rule: adEnabled must be true and the SDK must be newer than
   * GINGERBREAD_MR1.
   */
  public static boolean isBaiduAdEnabled() {
    boolean isBaiduAdEnabled = false;

    if (!adEnabled) {
      return false;
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !context.getResources().getString(R.string.no_baidu_ad).equals("true")) {
      String duration = AppConfig.getInstance().getConfigValue(AppConfig.BAIDU_AD_DURATION_KEY);

      if (!TextUtils.isEmpty(duration)&& !"0".equalsIgnoreCase(duration)) {
        isBaiduAdEnabled = true;
      }
    }

    return isBaiduAdEnabled;
  }

  /**
   * Same rule as isDomobAdEnabled, with its own resource flag and config key.
   */
  public static boolean isDuoduoAdEnabled() {
    boolean isDuoduoAdEnabled = false;
    if (!context.getResources().getString(R.string.no_duoduo_ad).equals("true")) {
      String duration = AppConfig.getInstance().getConfigValue(AppConfig.DUODUO_AD_DURATION_KEY);

      if (!TextUtils.isEmpty(duration)&& !"0".equalsIgnoreCase(duration)) {
        isDuoduoAdEnabled = true;
      }
    }

    return isDuoduoAdEnabled;
  }

  /**
   * Rounds to the nearest pixel; at density 1.5, 3dp gives 3 × 1.5 + 0.5 = 5.0, so 5. It returns
   * -1 without a Context.
   */
  public static int dpToPx(float dpVal) {
    if (context == null) {
      return -1;
    }
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpVal * scale + 0.5f);
  }

  /**
   * The reverse of dpToPx with the same rounding; at density 2.0, 15px gives 7.5 + 0.5 = 8.
   */
  public static int pxToDp(float pxVal) {
    if (context == null) {
      return -1;
    }
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (pxVal / scale + 0.5f);
  }

  /**
   * True only for IMSIs that start with one of the three prefixes treated as CM; null or empty
   * gives false.
   */
  public static boolean isChinaMobileImsi(String imsi) {
    if (imsi == null || imsi.length() == 0) {
      return false;
    }

    return imsi.startsWith("46000")
            || imsi.startsWith("46002")
            || imsi.startsWith("46007");
  }

  /**
   * Returns CM if either SIM slot or the dual-SIM helper finds a CM card; otherwise it checks the
   * carrier SDK state and then the subscriber ID prefix, and returns null when nothing matches.
   */
  public static CarrierType getCarrierType() {
    if (context == null) {
      return null;
    }
    boolean isChinaMobile = false, isChinaMobileDual = false;

    // 移动sdk判断：检查两个卡槽的imsi
    try {
      SmsManagerHelper.init(context);

      String imsi1 = SmsManagerHelper.getImsi(context, 0);
      String imsi2 = SmsManagerHelper.getImsi(context, 1);

      if (isChinaMobileImsi(imsi1) || isChinaMobileImsi(imsi2)) {
        isChinaMobile = true;
        AppLogger.verbose(TAG, "移动sdk判断：双卡平台，并且安装了中国移动sim卡");
      }

    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
        e.printStackTrace();
    }

    // 多多判断
    if (DualSimHelper.getCachedInstance().isDualSimPlatform() && DualSimHelper.getCachedInstance().hasChinaMobileSim()) {
      AppLogger.verbose(TAG, "多多判断：双卡平台，并且安装了中国移动sim卡");
      isChinaMobileDual = true;
    }

    // 非双卡，需要判断移动sdk能不能使用
    if (!isChinaMobile && !isChinaMobileDual) {
      TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tel == null) {
        return null;
      }

      ChinaMobileSdk chinaMobileSdk = ChinaMobileSdk.getInstance(context);
      // A successful carrier SDK state counts as CM even before the IMSI is examined.
      if (chinaMobileSdk.getState() == ChinaMobileSdk.ChinaMobileState.success) {
        return CarrierType.CM;
      }

      String imsi = tel.getSubscriberId();
      if (imsi != null) {
        AppLogger.verbose(TAG, "imsi:" + imsi);
        if (imsi.startsWith("46000") || imsi.startsWith("46002") ||
                imsi.startsWith("46007")) {
          AppLogger.verbose(TAG, "cm");
          return CarrierType.CM;
        }
        if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
          AppLogger.verbose(TAG, "cu");
          return CarrierType.CU;
        }
        if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
          AppLogger.verbose(TAG, "ct");
          return CarrierType.CT;
        }
        // The 46020 prefix is matched but returns nothing here, so it falls through to null.
        if (imsi.startsWith("46020")) {
        }
      }
      else {
        AppLogger.verbose(TAG, "imsi is null");
      }

      return null;
    }
    else { // 是双卡并且安装了中国移动的sim卡
      com.umeng.a.f.b(context, AnalyticsEvents.DUAL_SIM_CARD_CMCC); // 上报到友盟
      return CarrierType.CM;
    }
  }

  /**
   * After trimming and removing "+86", the number must be 11 digits starting 13x, 145, 147, 15x
   * except 154, or 18x; for example "+86 13812345678" becomes "13812345678", which matches.
   */
  public static boolean isValidPhoneNumber(String phoneNumber) {
    if (TextUtils.isEmpty(phoneNumber)) {
      return false;
    }

    phoneNumber = phoneNumber.trim();
    // 去掉+86
    phoneNumber = phoneNumber.replace("+86", "");
    Pattern p = Pattern.compile("^((13[0-9])|14[5,7]|(15[^4,\\D])|(18[0-9]))\\d{8}$");
    Matcher m = p.matcher(phoneNumber);
    return m.matches();
  }

  // 根据手机号码前缀，返回运营商代码
  public static String getCarrierCodeByNumber(String number) {
    // Maps a number's prefix to "1" when it is in the first list, "2" when it is in the mobile
    // lists, and "3" for everything else.
    String unicomPrefixes = "130,131,132,145,155,156,185,186";
    String telecomPrefixes = "133,153,180,181,189";
    String mobilePrefixes = "135,136,137,138,139,147,150,151,152,157,158,159,182,183,187,188";
    String mobile134Prefixes = "1340,1341,1342,1343,1344,1345,1346,1347,1348";

    List<String> unicomList = Arrays.asList(unicomPrefixes.split(","));
    List<String> telecomList = Arrays.asList(telecomPrefixes.split(","));
    List<String> mobileList = Arrays.asList(mobilePrefixes.split(","));
    List<String> mobile134List = Arrays.asList(mobile134Prefixes.split(","));

    // One leading zero or "+860" is cut off at the first "0", so "+86013512345678" becomes
    // "13512345678", which gives "2".
    if (number.startsWith("0")){
      number = number.substring(number.indexOf("0")+1, number.length());
    } else if (number.startsWith("+860")){
      number = number.substring(number.indexOf("0")+1, number.length());
    }

    // A number shorter than four characters after stripping makes substring throw, and a null
    // number throws as well.
    boolean isUnicom = unicomList.contains(number.substring(0, 3));
    boolean isMobile = mobileList.contains(number.substring(0, 3));
    boolean isMobile134 = mobile134List.contains(number.substring(0, 4));
    if (isUnicom ){
      return "1";
    }
    if (isMobile || isMobile134) {
      return "2";
    }
    return "3";
  }
  
  /**
   * Runs getCarrierType only once; a null carrier is stored as false, so that answer also stays
   * for the rest of the process.
   */
  public static boolean isCmcc() {
    if (isCmccCache != null) {
      return isCmccCache;
    }

    CarrierType carrierType = AppInfoUtils.getCarrierType();
    if (carrierType == null) {
      isCmccCache = false;
      return false;
    }
    if (carrierType.equals(AppInfoUtils.CarrierType.CM)) {
      isCmccCache = true;
      return true;
    } else {
      isCmccCache = false;
      return false;
    }
  }

  // 连续播放设置项名字
  private static final String PREF_CONTINUOUS_PLAY = "preference_continuous_play";
  // 是否开启连续播放，默认为开启
  public static boolean isContinuousPlayEnabled() {
    // -1 means never set: the default 1 is written and true is returned, while any stored value
    // other than 1 reads as disabled.
    boolean isEnabled = true;
    int val = PrefsHelper.getInt(context, PREF_CONTINUOUS_PLAY, -1);
    if(val < 0) {
      PrefsHelper.putInt(context, PREF_CONTINUOUS_PLAY, 1);
    } else if(1 != val) {
      isEnabled = false;
    }

    return isEnabled;
  }

  // 更改连续播放的开关设置
  public static void setContinuousPlayEnabled(boolean enabled) {
    // Without a Context nothing is written, and the stored setting stays as it was.
    if(context != null) {
      PrefsHelper.putInt(context, PREF_CONTINUOUS_PLAY, enabled ? 1 : 0);
    }
  }

  public static boolean isAlwaysTrue() {
    return true;
  }
}
