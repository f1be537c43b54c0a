/*
 * Login-button listener for UserCenterActivity. It passes a map with platform set to sina and the
 * label USER_LOGIN to f.a, then starts SINA authorization through ShareManager with the activity.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ShareManager;
import com.umeng.a.f;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

class SinaLoginClickListener implements View.OnClickListener {
	final UserCenterActivity activity;
	SinaLoginClickListener(UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", "sina");
		f.a(AppInfoUtils.getContext(), "USER_LOGIN", params);
		// The auth outcome is delivered to the activity's authHandler.
		ShareManager.getInstance().doAuth(activity, SHARE_MEDIA.SINA, activity.authHandler);
	}
	
}
