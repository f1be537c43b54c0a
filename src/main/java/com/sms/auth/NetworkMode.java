/*
 * Classifies the active network into a WapConfig NET_ constant. Nothing connected gives NET_NOWM
 * and WiFi is matched by type. Any other type is matched on the lower-cased APN extra info
 * starting with cmwap or cmnet, and everything else is NET_OTHER.
 */
package com.sms.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkMode {
	static String getNetworkMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return WapConfig.NET_NOWM;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WapConfig.NET_WIFI;
		}
		String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		if (apn.startsWith("cmwap")) {
			return WapConfig.NET_CMWAP;
		}
		if (apn.startsWith("cmnet")) {
			return WapConfig.NET_CMNET;
		}
		return WapConfig.NET_OTHER;
	}
}
