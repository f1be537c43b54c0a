/*
 * Holds the SDK's shared constants: server endpoints derived from fixed base addresses,
 * network-type labels, preference names, and the SDK name and version. Two mutable statics are
 * shared across the process: requestMode, and a synchronized counter map that is seeded with
 * initCount at zero when the class loads. url() lets a system property redirect any endpoint at
 * runtime.
 */
package com.sms.auth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WapConfig {
	static final boolean DEBUG_MODE = true;
	static final String APP_ID = "0000000000";
	static final String SMS_INIT_CHECK_URL = "http://203.0.113.10:90/wapServer/checksmsinitreturn";
	static final String WAP_INIT_URL = "http://203.0.113.10:90/wapServer/wapinit2";
	static final String SERVER_BASE_URL = "http://203.0.113.10:92/wapServer/2.0";
	/**
	 * Built at class initialization from SERVER_BASE_URL, so both endpoints share its host and
	 * port.
	 */
	static final String VALIDATE_CODE_URL = SERVER_BASE_URL
			+ "/crbt/getValidateCode";
	static final String SMS_LOGIN_URL = SERVER_BASE_URL
			+ "/crbt/smsLoginAuthNew";
	static final String CHARSET = "UTF-8";
	static final String NET_WIFI = "WIFI";
	static final String NET_CMWAP = "CMWAP";
	static final String NET_CMNET = "CMNET";
	static final String NET_OTHER = "OTHER";
	static final String NO_IMSI_VALUE = "NIISNUll";
	static final String NET_NOWM = "NOWM";
	static final String SDK_NAME = "SDK_LW_CMM";
	static final String SDK_VERSION = "S2.0";
	static final String SI_PREF_NAME = "cmsc.si";
	static final String SI_KEY_NAME = "cmsc.si";
	static final String SI_TAG = "cmsc.si";
	static final String DATA_DIR_PREFIX = "/data/data/";
	static final String INIT_COUNT_KEY = "initCount";
    static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

	public static RequestMode requestMode = RequestMode.Original;

    static Map<String, Integer> initCountMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	public static enum RequestMode {
		Original, Send
	}

    static {
        initCountMap.put(INIT_COUNT_KEY, 0);
    }

	// 设置 ringtone.wap（如 http://127.0.0.1:8080）替换上面地址中的主机和端口，拼接请求时读取
	static String url(String url) {
		String host = System.getProperty("ringtone.wap");
		// Trailing slashes on the property value are stripped. The path of url, starting at the
		// first slash after index 7 (just past the scheme), is then appended. For example,
		// VALIDATE_CODE_URL keeps /wapServer/2.0/crbt/getValidateCode under the new host.
		return host == null ? url : host.replaceAll("/+$", "") + url.substring(url.indexOf('/', 7));
	}


}
