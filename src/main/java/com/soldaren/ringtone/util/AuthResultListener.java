/*
 * Receives the outcome of an authorization request started by ShareManager.doAuth and turns it
 * into handler messages. A result with a non-empty uid sends AUTH_SUCCESS_CODE and then calls
 * ShareManager.fetchPlatformInfo with the same platform and handler. Cancel, a missing uid or an
 * error sends AUTH_CANCEL_CODE or AUTH_FAILED_CODE instead. Toasts appear only while the manager
 * still holds a context, because release clears it.
 */
package com.soldaren.ringtone.util;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.AppLogger;
import com.umeng.socialize.controller.listener.SocializeListeners;

class AuthResultListener implements SocializeListeners.UMAuthListener {
	final ShareManager shareManager;
	final Handler handler;
	/**
	 * The platform is captured at construction, and onComplete uses it rather than the callback's
	 * media argument when it fetches user info.
	 */
	final com.umeng.socialize.bean.SHARE_MEDIA platform;

	AuthResultListener(ShareManager manager, Handler handler, com.umeng.socialize.bean.SHARE_MEDIA platform) {
		this.shareManager = manager;
		this.handler = handler;
		this.platform = platform;
	}

	@Override
	public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA media) {
		handler.sendEmptyMessage(ShareManager.AUTH_CANCEL_CODE);

		if (null != shareManager.context) {
			Toast.makeText(shareManager.context, "授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onComplete(Bundle value, com.umeng.socialize.bean.SHARE_MEDIA media) {
		AppLogger.verbose("UmengSocialUtils", "doauthverify onComplete");

		// Success needs both a bundle and a non-empty uid string, so a null bundle or an empty uid
		// takes the failure branch.
		if ((null != value) && !TextUtils.isEmpty(value.getString("uid"))) {
			handler.sendEmptyMessage(ShareManager.AUTH_SUCCESS_CODE);
			AppLogger.verbose("UmengSocialUtils",
					"uid:" + value.getString("uid"));

			shareManager.fetchPlatformInfo(platform, handler);
		} else {
			AppLogger.verbose("UmengSocialUtils", "doAuth, has not Authenticated");
			handler.sendEmptyMessage(ShareManager.AUTH_FAILED_CODE);

			if (null != shareManager.context) {
				Toast.makeText(shareManager.context, "授权失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onError(com.umeng.socialize.a.a_2 error, com.umeng.socialize.bean.SHARE_MEDIA media) {
		AppLogger.verbose("UmengSocialUtils", "doAuth error");

		if (null != error) {
			AppLogger.verbose("UmengSocialUtils",
					"doAuth error, msg:" + error.getMessage());
		}
		handler.sendEmptyMessage(ShareManager.AUTH_FAILED_CODE);
	}

	@Override
	public void onStart(com.umeng.socialize.bean.SHARE_MEDIA media) {
		AppLogger.verbose("UmengSocialUtils", "doAuth start");
	}
}
