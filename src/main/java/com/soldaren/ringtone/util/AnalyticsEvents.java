/*
 * Defines the string keys for analytics events as public static final constants, and the value of
 * each key spells out its own constant name. The class has no methods or state, so its only job is
 * to give every caller the same spelling for each event.
 */
package com.soldaren.ringtone.util;

// 此文件统计代码事件时使用。
public class AnalyticsEvents {

    /**
     * Compile-time String constants like these are inlined into every class that references them,
     * so changing a value takes effect only once those classes are recompiled.
     */
    public static final String DNS_CHANGE_RETRY = "DNS_CHANGE_RETRY";
    public static final String USER_SEE_APPWALL = "USER_SEE_APPWALL";
    public static final String USER_SEE_EBUSINESS_WALL = "USER_SEE_EBUSINESS_WALL";
    public static final String USER_SEE_GAME = "USER_SEE_GAME";
    public static final String SHARE = "SHARE";
    /**
     * Pressing the record or edit button is logged under a different key from saving the result,
     * so each of the two steps is counted on its own.
     */
    public static final String RECORD_RING = "RECORD_RING"; // 点击录制铃声按钮
    public static final String EDIT_RING = "EDIT_RING"; // 点击剪辑铃声按钮
    public static final String EDIT_RING_SAVE = "EDIT_RING_SAVE"; // 剪辑铃声，保存
    public static final String RECORD_RING_SAVE = "RECORD_RING_SAVE"; // 录制铃声时，保存

    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";

    /**
     * Kept exactly as spelled; the key carries no meaning beyond the string itself.
     */
    public static final String DUAL_SIM_CARD_CMCC = "DUAL_SIM_CARD_CMCC";

    public static final String START_AD_SHOW = "START_AD_SHOW"; // 启动页面显示
    /**
     * Has the same comment as START_AD_SHOW but a different value, so the two are counted as
     * separate events.
     */
    public static final String START_AD_SHOW2 = "START_AD_SHOW2"; // 启动页面显示
    public static final String SET_RING_BUY_CAILING = "SET_RING_BUY_CAILING";

    public static final String USER_CLICK_UPLOAD = "USER_CLICK_UPLOAD";
    public static final String USER_RING_UPLOAD = "USER_RING_UPLOAD";
    public static final String USER_LOGIN = "USER_LOGIN";
    public static final String USER_LOGOUT = "USER_LOGOUT";

    public static final String CLICK_SPLASH_APK_DOWN = "CLICK_SPLASH_APK_DOWN";

    public static final String CHANGE_RING = "CHANGE_RING";

    /**
     * Like most keys here, the value matches the constant name character for character; keep them
     * in step when renaming, or the name and the logged string drift apart.
     */
    public static final String CLICK_BANNER_AD = "CLICK_BANNER_AD"; //点击banner广告

    public static final String APK_DOWN_DIALOG_CLICK = "APK_DOWN_DIALOG_CLICK"; //点击应用下载提示框

    public static final String COLLECT_RING_NUM = "COLLECT_RING_NUM"; //用户收藏的铃声数量

    public static final String MAKE_RING_NUM = "MAKE_RING_NUM"; //用户制作的铃声的数量

    public static final String USER_ACCOUNT_INFO = "USER_ACCOUNT_INFO"; //保存用户相关的信息

    // 在客户端从彩铃页面启动时
    public static final String LAUNCH_BY_CAILING = "LAUNCH_BY_CAILING";

    public static final String RANDOM_CAILING = "RANDOM_CAILING";

    // 获取用户彩铃等级
    public static final String CM_GET_USER_LEVEL = "CM_GET_USER_LEVEL";

    /************************************************************************************************************************
     * 彩铃交易
     ***********************************************************************************************************************/
    /**
     * CM_SDK 初始化，统计开始初始化、初始化成功、初始化失败，获取到手机号码、获取手机号码失败。
     */
    public static final String CM_SDK_INIT = "CM_SDK_INIT";
    /**
     * The _SUC and _FAIL keys split the outcome of the initialization counted by CM_SDK_INIT, one
     * key per outcome.
     */
    public static final String CM_SDK_INIT_SUC = "CM_SDK_INIT_SUC";
    public static final String CM_SDK_INIT_FAIL = "CM_SDK_INIT_FAIL";
    /**
     * These two record whether the phone number was obtained during that initialization, apart
     * from whether the initialization itself succeeded.
     */
    public static final String CM_SDK_INIT_PHONE_NUM_SUC = "CM_SDK_INIT_PHONE_NUM_SUC";
    public static final String CM_SDK_INIT_PHONE_NUM_FAIL = "CM_SDK_INIT_PHONE_NUM_FAIL";

    /**
     * CM_BUY_CAILING 购买彩铃
     */
    public static final String CM_BUY_CAILING = "CM_BUY_CAILING";

    /**
     * Separate from CM_SDK_INIT_FAIL above, so the two failures can be counted independently.
     */
    public static final String CM_CAILING_INIT_FAILED = "CM_CAILING_INIT_FAILED";
    public static final String CM_GIVE_CAILING = "CM_GIVE_CAILING"; // 空中赠送彩铃

    /**
     * CM_GET_USER_CAILING_LIB，获取用户申领彩铃以及购买的彩铃列表。
     */
    public static final String CM_GET_USER_CAILING_LIB = "CM_GET_USER_CAILING_LIB";

    /**
     * 删除未购买彩铃
     */
    public static final String CM_DELETE_CAILING = "CM_DELETE_CAILING";

    /**
     * 将已购买彩铃设定为默认彩铃
     */
    public static final String CM_SET_DEFAULT_CAILING = "CM_SET_DEFAULT_CAILING";

    /**
     * 用户点击“开通彩铃”
     */
    public static final String CM_OPEN_CAILING = "CM_OPEN_CAILING";

    /**
     * 获取免费彩铃
     */
    public static final String CM_GET_FREE_RING = "CM_GET_FREE_RING";

    /**
     * 用户点击免费彩铃网页上悬浮窗口
     */
    public static final String CLICK_GET_FREE_RING = "CLICK_GET_FREE_RING";


    public static final String PLAY_MUSIC = "PLAY_MUSIC";              // 播放音乐
    public static final String SUPPORT_AAC = "SUPPORT_AAC";             // 支持AAC的手机颗粒度

    /**
     * The trailing comments on the keys below describe what is counted; the key string is what
     * gets recorded.
     */
    public static final String HOT_LIST_CHANGE_BATCH = "HOT_LIST_CHANGE_BATCH";           //首页推荐列表中的换一批总数
    public static final String CHANGE_AREA = "CHANGE_AREA";             //更改地区接口

    public static final String ECOMMERCE_CLICK_AITAOBAO = "ECOMMERCE_CLICK_AITAOBAO";        // 跳转到爱逃宝的个数
    public static final String ECOMMERCE_CLICK_GOODS = "ECOMMERCE_CLICK_GOODS";          //在爱逃宝上，点击某个商品的数量

    /**
     * All five continuous-play keys share the CONTINUOUS_PLAY_ prefix. Enabling and disabling the
     * feature are logged apart from the play, pause and resume presses in the notification.
     */
    public static final String CONTINUOUS_PLAY_DISABLE = "CONTINUOUS_PLAY_DISABLE"; // 关闭连续播放
    public static final String CONTINUOUS_PLAY_ENABLE = "CONTINUOUS_PLAY_ENABLE"; // 开启连续播放
    public static final String CONTINUOUS_PLAY_PLAY_IN_NOTIF = "CONTINUOUS_PLAY_PLAY_IN_NOTIF"; // 通知栏中按播放
    public static final String CONTINUOUS_PLAY_PAUSE_IN_NOTIF = "CONTINUOUS_PLAY_PAUSE_IN_NOTIF"; // 通知栏中按暂停
    public static final String CONTINUOUS_PLAY_RESUME_IN_NOTIF = "CONTINUOUS_PLAY_RESUME_IN_NOTIF"; // 通知栏中恢复播放
}
