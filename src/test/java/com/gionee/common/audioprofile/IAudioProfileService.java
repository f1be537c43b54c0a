// Stand-in for a Gionee phone's audio profile service (a hidden interface of its system), which keeps a ringtone per SIM.
package com.gionee.common.audioprofile;

import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;

public interface IAudioProfileService extends IInterface {
	String getActiveProfileKey();

	void setRingtoneUri(String profileKey, int type, Uri uri);

	/** Wraps the service's binder: the service a test installed. */
	class Stub {
		/**
		 * A test sets this before the code under test looks the service up; it is null until then.
		 */
		public static IAudioProfileService service;

		/**
		 * The binder is ignored, so every lookup, even with a null binder, reaches the same
		 * installed instance.
		 */
		public static IAudioProfileService asInterface(IBinder binder) {
			return service;
		}
	}
}
