/*
 * Reads and writes the login token under WapConfig.SI_KEY_NAME in a private preferences file.
 * getToken gives "" until a login stores one, and setToken writes synchronously through commit.
 */
package com.sms.auth;

import android.content.Context;

/**
 * sdk 保存的登录信息（令牌）
 */
class Prefs {
	static String getToken(Context context) {
		return context.getSharedPreferences(WapConfig.SI_PREF_NAME, 0).getString(WapConfig.SI_KEY_NAME, "");
	}

	static void setToken(Context context, String token) {
		context.getSharedPreferences(WapConfig.SI_PREF_NAME, 0).edit().putString(WapConfig.SI_KEY_NAME, token).commit();
	}
}
