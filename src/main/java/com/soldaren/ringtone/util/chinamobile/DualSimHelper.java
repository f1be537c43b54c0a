/*
 * Detects which of three vendor dual-SIM telephony APIs the device exposes by probing each one
 * through reflection. Where a probe succeeds, it records per-slot subscriber IDs, device IDs,
 * phone types and slot numbers. The constructor runs the MTK, Spreadtrum and Qualcomm probes in
 * that order, and all three write into the same fields, so the last probe that reaches an
 * assignment decides each value. A probe sets its flag only when every step finishes; any
 * exception leaves the flag false. Callers then read the flags, the chosen platform, or whether
 * either slot's IMSI matches a fixed prefix set.
 */
package com.soldaren.ringtone.util.chinamobile;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DualSimHelper {
	private static final String TAG = "DualSimUtils";
	private static DualSimHelper sInstance = null;

	private enum PlatformType {
		none,
		Mtk,
		Spream,
		Qualcomm
	}

	private boolean isMtk = false;
	private boolean isSpreadtrum = false;
	private boolean isQualcomm = false;

	private String imsi1;
	private String imsi2;
	private String imsi;
	private String deviceId1;
	private String deviceId2;
	private int phoneType1;
	private int phoneType2;
	private int slotId1;
	private int slotId2;
	private String serviceName;

	private Context context;

	private DualSimHelper(Context context) {
		this.context = context;
		detectMtkPlatform();
		detectSpreadtrumPlatform();
		detectQualcommPlatform();
	}

	/**
	 * Lazily creates the shared instance on the first call; later calls return it and ignore the
	 * context passed, so the first context stays held until release.
	 */
	public static DualSimHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DualSimHelper(context);
		}
		return sInstance;
	}

	/**
	 * Returns null before the first getInstance call or after release.
	 */
	public static DualSimHelper getCachedInstance() {
		return sInstance;
	}

	/**
	 * Clears the shared reference so the next getInstance call builds a new instance and probes
	 * again; this object keeps its detected values but drops its context.
	 */
	public void release() {
		if (sInstance != null) {
			sInstance = null;
		}

		if (context != null) {
			context = null;
		}
	}

	public boolean isDualSimPlatform() {
		return isMtk || isSpreadtrum || isQualcomm;
	}

	/**
	 * Checks in the fixed order MTK, Spreadtrum, Qualcomm, so if several probes succeeded the
	 * earliest wins; returns none when all failed.
	 */
	public PlatformType getPlatform() {
		return isMtk ? PlatformType.Mtk : isSpreadtrum ? PlatformType.Spream : isQualcomm ? PlatformType.Qualcomm
				: (PlatformType.none);
	}

	public boolean hasChinaMobileSim() {
		return isChinaMobileImsi(imsi1) || isChinaMobileImsi(imsi2);
	}

	/**
	 * Accepts a non-empty IMSI that begins with one of three five-digit prefixes; for example
	 * "460021..." matches, while null or "" returns false.
	 */
	private boolean isChinaMobileImsi(String imsi) {
		return (imsi != null && 0 != imsi.length()) && (imsi.startsWith("46000") || imsi.startsWith("46002")
				|| imsi.startsWith("46007"));
	}

	private void detectMtkPlatform() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Slot numbers come from static fields of an internal class, hence get(null); a
			// missing class or field throws and ends the probe.
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			Field field1 = phoneClass.getField("GEMINI_SIM_1");

			field1.setAccessible(true);
			slotId1 = ((Integer) (field1.get(null))).intValue();

			Field field2 = phoneClass.getField("GEMINI_SIM_2");
			field2.setAccessible(true);
			slotId2 = ((Integer) (field2.get(null))).intValue();

			Method getIMSIMethod = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
			imsi1 = (String) getIMSIMethod.invoke(tm, slotId1);
			imsi2 = (String) getIMSIMethod.invoke(tm, slotId2);

			Method getIMEIMethod = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			deviceId1 = (String) getIMEIMethod.invoke(tm, slotId1);
			deviceId2 = (String) getIMEIMethod.invoke(tm, slotId2);

			Method phoneTypeMethod = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", int.class);
			phoneType1 = ((Integer) phoneTypeMethod.invoke(tm, slotId1)).intValue();
			phoneType2 = ((Integer) phoneTypeMethod.invoke(tm, slotId2)).intValue();
			// Example: imsi1 empty and imsi2 set gives imsi = imsi2; when both are set or both are
			// empty, nothing is assigned.
			if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
				imsi = imsi2;
			}
			if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
				imsi = imsi1;
			}
		} catch (Exception e) {
			AppLogger.verbose(TAG, "not MTK platform");
			isMtk = false;
			return;
		}

		AppLogger.verbose(TAG, "MTK platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
		isMtk = true;
	}

	private void detectSpreadtrumPlatform() {
		try {
			Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");

			Method getServiceNameFromPhoneId = phoneFactoryClass.getMethod("getServiceName", new Class[] {
					String.class,
					Integer.TYPE
			});
			// The static method ignores the receiver; it asks for the service name of phone id 1,
			// and that name selects the second SIM's telephony service below.
			serviceName = (String) getServiceNameFromPhoneId.invoke(phoneFactoryClass, new Object[] {
					"phone",
					Integer.valueOf(1)
			});

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// The default service supplies slot 1. If the named service is absent, the null
			// manager throws at the next call and the probe fails, but only after the slot 1
			// values were already written.
			imsi1 = tm.getSubscriberId();
			deviceId1 = tm.getDeviceId();
			phoneType1 = tm.getPhoneType();

			tm = (TelephonyManager) context.getSystemService(serviceName);

			imsi2 = tm.getSubscriberId();
			deviceId2 = tm.getDeviceId();
			phoneType2 = tm.getPhoneType();
			if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
				imsi = imsi2;
			}
			if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
				imsi = imsi1;
			}
		} catch (Exception e) {
			AppLogger.verbose(TAG, "not Spread platform");
			isSpreadtrum = false;
			return;
		}

		AppLogger.verbose(TAG, "Spread platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);
		isSpreadtrum = true;
	}

	public void detectQualcommPlatform() {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			Class<?> msimClass = Class.forName("android.telephony.MSimTelephonyManager");

			Object msim = context.getSystemService("phone_msim");

			// Slots are fixed at 0 and 1 here rather than read from the platform; a null msim
			// makes each reflective invoke below throw.
			slotId1 = 0;
			slotId2 = 1;

			Method getDataState = msimClass.getMethod("getDataState");
			tm.getDataState();
			// lookups below only probe that the Qualcomm API is present
			msimClass.getMethod("getDefault");
			Method getDeviceId = msimClass.getMethod("getDeviceId", int.class);
			Method getSubscriberId = msimClass.getMethod("getSubscriberId", int.class);
			msimClass.getMethod("getPhoneType");

			deviceId1 = (String) getDeviceId.invoke(msim, slotId1);
			deviceId2 = (String) getDeviceId.invoke(msim, slotId2);
			imsi1 = (String) getSubscriberId.invoke(msim, slotId1);
			imsi2 = (String) getSubscriberId.invoke(msim, slotId2);

			AppLogger.warn("tag", tm.getDataState() + "---" + ((Integer) getDataState.invoke(msim)).intValue());

		} catch (Exception e) {
			AppLogger.verbose(TAG, "not Qualcomm platform");
			isQualcomm = false;
			return;
		}
		AppLogger.verbose(TAG, "Qualcomm platform" + "imsi 1:" + imsi1 + " imsi 2:" + imsi2);

		isQualcomm = true;

	}

}
