/*
 * Handles the user-profile response requested by ShareManager.fetchPlatformInfo. On status 200
 * with a non-null map, it stores a uid and screen name on the manager and in preferences and sends
 * LOGIN_SUCCESS_CODE. It then starts an avatar download keyed by that uid and tells the
 * UserRingMake and UserRingCollect singletons about the login. Any other status is only logged.
 */
package com.soldaren.ringtone.util;

import android.os.Handler;
import android.text.TextUtils;

import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.kernel.AppLogger;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class PlatformInfoListener implements SocializeListeners.UMDataListener {
	final ShareManager shareManager;
	final com.umeng.socialize.bean.SHARE_MEDIA platform;
	final Handler handler;
	PlatformInfoListener(ShareManager manager, com.umeng.socialize.bean.SHARE_MEDIA platform, Handler handler) {
		this.shareManager = manager;
		this.platform = platform;
		this.handler = handler;
	}

	@Override
	public void onStart() {
		AppLogger.verbose("UmengSocialUtils", "getPlatformInfo start");
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		AppLogger.verbose("UmengSocialUtils", "getPlatformInfo complete, status:" + status);
		if (status == 200 && info != null) {// 获取信息成功!!
			// The stored uid is prefixed with the platform's string form, so a platform printing
			// as "sina" with uid 123 gives "sina_123"; the same string later names the cached
			// avatar file.
			shareManager.userUid = platform.toString() + "_"
					+ info.get("uid").toString();
			shareManager.userName = info.get("screen_name").toString();
			
			// The in-memory fields are set regardless, but preferences are written only while the
			// manager still has a context.
			if (null != shareManager.context) {
				PrefsHelper.putString(shareManager.context, "user_uid", shareManager.userUid);
				PrefsHelper.putString(shareManager.context, "user_name", shareManager.userName);
				PrefsHelper.putString(shareManager.context, "user_platform", platform.toString());
			}
			
			handler.sendEmptyMessage(ShareManager.LOGIN_SUCCESS_CODE);

			String url = info.get("profile_image_url").toString();
			if (!TextUtils.isEmpty(url)) {
				new AvatarLoadTask(this, url, shareManager.userUid).execute();
			}
			
			AppLogger.verbose("UmengSocialUtils", "login in inform begin");
			UserRingMake.getInstance().onLogin();
			UserRingCollect.getInstance().onLogin();
			AppLogger.verbose("UmengSocialUtils", "login in inform ok");
		} else {
			AppLogger.verbose("UmengSocialUtils", "发生错误， status：" + status);
		}
	}
}
