// Stand-in for the Umeng social SDK (not served by any registry): platform settings, kept as given.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.c.WeixinPlatform;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.controller.r;

public class SocializeConfig {
	/** Adds a platform's SSO handler. */
	public void d(r handler) {
	}

	/** QQ target URL. */
	public void a(Activity activity, String url) {
	}

	public void f(boolean flag) {
	}

	/** WeChat friends platform. */
	public WeixinPlatform a(Context context, String appId, String url) {
		return new WeixinPlatform(url);
	}

	/** WeChat circle platform. */
	public WeixinPlatform b(Activity activity, String appId, String url) {
		return new WeixinPlatform(url);
	}

	/** Platform app key. */
	public void a(SHARE_MEDIA media, String appKey) {
	}

	public void a(SocializeListeners.MulStatusListener listener) {
	}

	/** The SSO handler that owns an activity result; the stand-in starts no SSO page, so none. */
	public r a(int requestCode) {
		return null;
	}
}
