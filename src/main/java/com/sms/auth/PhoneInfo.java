/*
 * Static readers for phone and app details used in request headers. IMSI and line number come from
 * TelephonyManager, token and excode from the shared preferences file that Prefs also uses, and
 * the signature from the package's first signing certificate.
 */
package com.sms.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * 请求头里用到的手机与应用信息；取不到时返回 ""，不返回 null
 */
public class PhoneInfo {
	public static String getImsi(Context context) {
		try {
			// The catch also covers a missing telephony service and the SecurityException thrown
			// without the phone-state permission; both give "".
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getToken(Context context) {
		return Prefs.getToken(context);
	}

	public static String getKeyedValue(String key, Context context) {
		// Mode 0 is Context.MODE_PRIVATE, and a missing key gives "".
		return context.getSharedPreferences(WapConfig.SI_PREF_NAME, 0).getString(key, "");
	}

	public static String getExcode(Context context) {
		return getKeyedValue("excode", context);
	}

	public static String getSdkVersion() {
		return WapConfig.SDK_VERSION;
	}

	public static String getAppId() {
		return WapConfig.APP_ID;
	}

	public static String getDeviceId(Context context) {
		return DeviceIdHolder.getInstance().getDeviceId(context);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	// 应用签名证书的 MD5（十六进制）
	public static String getSignature(Context context) {
		try {
			// GET_SIGNATURES lists the signing certificates; only the first one is hashed.
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
				// Each byte becomes two upper-case hex digits, so the 16-byte digest gives 32
				// characters. A byte of -1 prints as FF, because the formatter treats negative
				// bytes as unsigned.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
