// Stand-in for the Umeng social SDK (not served by any registry): which platforms were authorised.
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	/** Preferences file where UMSocialService marks a completed authorisation. */
	public static final String PREFS = "umeng_socialize_stub";

	public static boolean isAuthenticated(Context context, SHARE_MEDIA media) {
		return context.getSharedPreferences(PREFS, 0).getBoolean(media.toString(), false);
	}
}
