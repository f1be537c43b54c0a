// Stand-in for the Umeng social SDK (not served by any registry): share and sign-in answered from what the app passed.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * No platform is reached. Sign-in completes with the platform's own user ("<platform>_user"); the
 * system property umeng.stub.oauth = "cancel" or "error" makes it end that way instead ("nouid":
 * it completes without a uid), and
 * umeng.stub.avatar gives the avatar URL (else it is empty). A post completes with 200.
 */
public class UMSocialService {
	/** The last post (content, media, platform); a test reads it. */
	public static SocializeEntity lastShare;

	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMediaObject media;

	/** Link of the app's web site for a platform. */
	public void a(SHARE_MEDIA platform, String url) {
	}

	public SocializeConfig a() {
		return config;
	}

	/** Text of the next post. */
	public void a(String content) {
		this.content = content;
	}

	/** Media of the next post, or null. */
	public void a(UMediaObject media) {
		this.media = media;
	}

	/** Posts the text and media to the platform. */
	public void b(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		lastShare = new SocializeEntity(content, media, platform);
		listener.onComplete(platform, 200, lastShare);
	}

	/** Authorises the app on the platform. */
	public void a(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String outcome = System.getProperty("umeng.stub.oauth", "");
		if (outcome.equals("cancel")) {
			listener.onCancel(platform);
		} else if (outcome.equals("error")) {
			listener.onError(new com.umeng.socialize.a.a_2("authorisation failed"), platform);
		} else if (outcome.equals("nouid")) {
			listener.onComplete(new Bundle(), platform);
		} else {
			context.getSharedPreferences(OauthHelper.PREFS, 0).edit()
					.putBoolean(platform.toString(), true).commit();
			Bundle value = new Bundle();
			value.putString("uid", uid(platform));
			listener.onComplete(value, platform);
		}
	}

	/** The signed-in user's uid, name and avatar URL on the platform. */
	public void a(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(platform));
		info.put("screen_name", platform.name() + "用户");
		info.put("profile_image_url", System.getProperty("umeng.stub.avatar", ""));
		listener.onComplete(200, info);
	}

	private static String uid(SHARE_MEDIA platform) {
		return platform + "_user";
	}
}
