/*
 * Produces a per-install device identifier: a random UUID is generated once, saved in shared
 * preferences, and cached in a static field so later calls skip storage. Callers receive it
 * without hyphens.
 */
package com.sms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdHolder {

	protected static final String PREFS_FILE_NAME = "device_id.xml";
	protected static final String PREF_KEY_DEVICE_ID = "device_id";

	protected static DeviceIdHolder instance;
	protected static UUID deviceUuid;
	protected String deviceId;

	public static DeviceIdHolder getInstance() {
		if (instance == null) {
			instance = new DeviceIdHolder();
		}
		return instance;
	}

	public String getDeviceId(Context context) {
		if (deviceUuid == null) {
			synchronized (DeviceIdHolder.class) {
				if (deviceUuid == null) {
					SharedPreferences pref = context.getSharedPreferences(
							PREFS_FILE_NAME, 0);
					String savedId = pref.getString(
							PREF_KEY_DEVICE_ID, null);
					if (savedId != null) {
						deviceUuid = UUID.fromString(savedId);
					} else {
						deviceUuid = UUID.randomUUID();
						// commit() writes synchronously, so the new id is stored before this call
						// returns and reused on the next launch.
						pref.edit()
								.putString(PREF_KEY_DEVICE_ID,
										deviceUuid.toString()).commit();
					}

				}
			}
		}

		deviceId = deviceUuid.toString();
		// The 36-character UUID text loses its four hyphens, leaving 32 hex digits.
		deviceId = deviceId.replace("-", "");

		return deviceId;
	}
}
