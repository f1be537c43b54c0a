/*
 * Decides whether a start-up ad should show, from an XML config file on disk. Each shouldShowAd
 * call reparses the file and stores the ad URL, app details, minimum time and image path in fields
 * that the getters return. It checks the first startad element against the app version range, a
 * time window and disabled channels, deleting the config file when any of these rejects the ad.
 * The ad shows only if the cached image for its ver already exists; otherwise a background
 * TempFileReplacer download starts and this call returns false. loadAdConfig is synchronized, so
 * concurrent calls parse one at a time.
 */
package com.soldaren.ringtone.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 开屏广告配置，负责读取广告配置文件并判断是否显示开屏广告。
 */
public class StartAdConfig {
    private static final String TAG = "StartAdConfig";
    // 单例模式，外部通过getInstance调用
    private static StartAdConfig sInstance = null;

    public String mImagePath; // 图片的路径
    /**
     * Raw parsed min_time, which may be outside 1 to 5; getMinTime applies the limits.
     */
    public int mMinTime;

    /**
     * These URL and app fields keep whatever the last parse read, even when later checks in that
     * parse rejected the ad.
     */
    private String mAdUrl; // 广告url
    private String mApkUrl;
    private String mPackageName; // 包名
    private String mAppName;

    private StartAdConfig() {
    }

    /**
     * 获取单例对象。
     *
     * @return 单例对象
     */
    public static synchronized StartAdConfig getInstance() {
        if (sInstance == null) {
            sInstance = new StartAdConfig();
        }
        return sInstance;
    }

    /**
     * Not a cached answer: each call rereads the file and may delete it or start a download
     * thread.
     */
    public boolean shouldShowAd() {
        return loadAdConfig();
    }

    /**
     * 获取带有参数的广告url.
     *
     * @return 带参数的广告url
     */
    public String getAdUrlWithParams() {
        // Parameters are joined with "&", so mAdUrl is expected to already hold a query string.
        return mAdUrl + "&mc=" + AppInfoUtils.getMacAddress() + "&device_id=" + AppInfoUtils.getDeviceId();
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取图片路径
     *
     * @return 图片路径
     */
    public String getImagePath() {
        return mImagePath;
    }

    /**
     * 获取广告展示的最小时间，限制在1到5之间
     *
     * @return 最小时间
     */
    public int getMinTime() {
        // Examples: 8 becomes 5, 0 becomes 1, 3 stays 3.
        int minTime = mMinTime <= 5 ? mMinTime : 5;
        minTime = minTime >= 1 ? minTime : 1;
        return minTime;
    }

    private synchronized boolean loadAdConfig() {
        AppLogger.verbose(TAG, "***************begin read adconfig, thread id:" + Thread.currentThread().getId());
        boolean shouldShow = false;
        Element root;
        String configPath = AppDirManager.getConfigPath(AppDirManager.ConfigFile.AD_CONFIG);
        File adcfg = new File(configPath);
        if (adcfg == null || !adcfg.exists()) {
            AppLogger.verbose(TAG, "adconfig.tmp not exist, \u4e0d\u663e\u793a\u5e7f\u544a");
            return shouldShow;
        }

        try {
            //创建一个解析xml的工厂对象
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE和外部实体，解析器不支持该特性时忽略
            try {
                // If the parser lacks this feature the error is only printed and parsing goes on;
                // entity expansion is still switched off on the next line.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            dbf.setExpandEntityReferences(false);
            //解析xml文件，首先创建一个解析器
            DocumentBuilder db = dbf.newDocumentBuilder();
            //最终，解析xml成为一个Document对象
            Document document = db.parse(adcfg);
            //获取根节点
            root = document.getDocumentElement();

            String startVer, endVer, startTime, endTime, ver, minTime, disableSrc;
            String url;
            AppLogger.verbose(TAG, "parse StartAd config");
            // Only the first startad element is read; with none, the method falls through to false
            // and keeps the file.
            NodeList list = root.getElementsByTagName("startad");
            if (list != null && list.getLength() > 0) {
                Node node = list.item(0);
                NamedNodeMap attr = node.getAttributes();

                startVer = AppInfoUtils.getAttributeValue(attr, "start_ver");
                endVer = AppInfoUtils.getAttributeValue(attr, "end_ver");
                AppLogger.verbose(TAG, "start_ver:" + startVer + " end_ver:" + endVer);
                startTime = AppInfoUtils.getAttributeValue(attr, "start_time");
                endTime = AppInfoUtils.getAttributeValue(attr, "end_time");
                AppLogger.verbose(TAG, "start_time:" + startTime + " end_time:" + endTime);

                ver = AppInfoUtils.getAttributeValue(attr, "ver");
                minTime = AppInfoUtils.getAttributeValue(attr, "min_time");
                AppLogger.verbose(TAG, "ver:" + ver + " min_time:" + minTime);

                disableSrc = AppInfoUtils.getAttributeValue(attr, "disable_src");
                AppLogger.verbose(TAG, "disable_src:" + disableSrc);

                mAdUrl = AppInfoUtils.getAttributeValue(attr, "adurl");
                mApkUrl = AppInfoUtils.getAttributeValue(attr, "apkurl");
                mPackageName = AppInfoUtils.getAttributeValue(attr, "packagename");
                mAppName = AppInfoUtils.getAttributeValue(attr, "appname");

                //获取屏幕宽高判断下载大图和小图
                Resources res = AppInfoUtils.getContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                // 480 pixels of current screen width is the cut between the big and small image
                // URL.
                if (screenWidth >= 480) {
                    url = AppInfoUtils.getAttributeValue(attr, "url_big");
                    AppLogger.verbose(TAG, "url_big:" + url);
                } else {
                    url = AppInfoUtils.getAttributeValue(attr, "url_small");
                    AppLogger.verbose(TAG, "url_small:" + url);
                }
                // Versions are compared as strings, character by character, and both bounds are
                // inclusive; for example "3.1" passes a start_ver of "3.0" because '1' > '0'. When
                // both bounds are empty, every version passes.
                if (!startVer.equals("") && endVer.equals("")) {     //认为是只传了start_ver的情况，表示version在这个值以上的才显示
                    if (AppInfoUtils.getVersionName().compareTo(startVer) < 0) {
                        AppLogger.verbose(TAG, "return, cur version too small");
                        // Deleting the rejected config makes later calls return false at the
                        // existence check until a new file is written.
                        adcfg.delete();
                        return shouldShow;
                    }
                } else if (startVer.equals("") && !endVer.equals("")) {  //认为是只传了end_ver的情况，表示version在这个值以下的才显示
                    if (AppInfoUtils.getVersionName().compareTo(endVer) > 0) {
                        AppLogger.verbose(TAG, "return, cur version too big");
                        adcfg.delete();
                        return shouldShow;
                    }
                } else if (!startVer.equals("") && !endVer.equals("")) {
                    if (AppInfoUtils.getVersionName().compareTo(startVer) < 0 || AppInfoUtils.getVersionName().compareTo(endVer) > 0) {
                        AppLogger.verbose(TAG, "return, current ver:" + AppInfoUtils.getVersionName() + "out of valide version range");
                        adcfg.delete();
                        return shouldShow;
                    }
                }

                Calendar startDate = parseDate(startTime);
                Calendar endDate = parseDate(endTime);
                Calendar now = Calendar.getInstance();
                // A missing or malformed date rejects the ad but, unlike the other checks, leaves
                // the file in place.
                if (startDate == null || endDate == null) {
                    return shouldShow;
                }
                // Both ends are inclusive: a now equal to startDate or endDate still passes.
                if (now.compareTo(startDate) < 0 || now.compareTo(endDate) > 0) {   //比较当前时间与startad起始时间是否在规则内
                    AppLogger.verbose(TAG, "return, \u5f53\u524d\u65f6\u95f4\u4e0d\u5728\u5e7f\u544a\u6295\u653e\u671f");
                    adcfg.delete();
                    return shouldShow;
                }

                String channel = AppInfoUtils.getVersionWithChannel();
                // Example: disable_src "a/b" rejects any channel string containing "a" or "b"; an
                // empty attribute splits to one empty piece, which the length check skips.
                String[] disableSrcs = disableSrc.split("/");
                if (channel == null || disableSrcs == null) {
                    return shouldShow;
                }
                for (String src : disableSrcs) {
                    if (src.length() > 0 && channel.contains(src)) {
                        AppLogger.verbose(TAG, "return, cur src:" + channel + " \u5f53\u524d\u6e20\u9053\u7981\u6b62\u663e\u793a\u5e7f\u544a");
                        adcfg.delete();
                        return shouldShow;
                    }
                }

                try {
                    // A min_time that is not a number falls back to 3.
                    mMinTime = Integer.parseInt(minTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mMinTime = 3;
                }

                // The image file name carries the ver attribute, so a new ver needs a new download
                // before the ad can show.
                mImagePath = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "startad_" + ver + ".png";
                File file = new File(mImagePath);
                if (file != null && file.exists()) {    //如果开屏广告图片存在
                    AppLogger.verbose(TAG, "\u5e7f\u544a\u8def\u5f84\uff1a" + mImagePath);
                    shouldShow = true;
                    AppLogger.verbose(TAG, "*********load startad success, \u5e94\u8be5\u663e\u793a\u5e7f\u544a**********");
                    return shouldShow;
                } else {      //开屏广告图片不存在，在后台下载广告图片
                    AppLogger.verbose(TAG, "ad pic not exist, \u91cd\u65b0\u4e0b\u8f7d\uff0c\u672c\u6b21\u5c31\u4e0d\u663e\u793a\u5e7f\u544a\u4e86");
                    // The download runs in the background and this call still returns false, so
                    // the ad can show on a later call once the image is in place.
                    TempFileReplacer replacer = new TempFileReplacer(this, url);
                    new Thread(replacer).start();
                    return shouldShow;
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when parsing threw or no startad element was found; the config file is kept.
        AppLogger.verbose(TAG, "***************end read adconfig \u4e0d\u663e\u793a\u5e7f\u544a");
        return shouldShow;
    }

    /**
     * 解析日期字符串。日期字符串是一个以yyyyMMddhh表示的字符串。
     *
     * @param date 日期字符串
     * @return Calendar对象
     */
    private static Calendar parseDate(String date) {
        // Expects exactly ten characters after trimming: four for the year and two each for month,
        // day and hour. Minutes, seconds and milliseconds stay zero from clear(), so an hour of
        // "08" means 08:00:00.000. Non-numeric parts return null. The default Calendar is lenient,
        // so a month of "13" rolls into the next year instead of failing.
        if (date == null || date.length() == 0)
            return null;

        date = date.trim();
        if (date.length() != 10) {
            AppLogger.warn(TAG, "time format error:" + date);
            return null;
        }

        Calendar retCal = Calendar.getInstance();
        retCal.clear();
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);
        String hour = date.substring(8, 10);

        try {
            retCal.set(Calendar.YEAR, Integer.parseInt(year));
            retCal.set(Calendar.MONTH, Integer.parseInt(month) - 1);    //.set(Calendar.MONTH, n)传月份时认为n是从0开始算的，0是一月，所以要减1
            retCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            retCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }

        return retCal;
    }
}
