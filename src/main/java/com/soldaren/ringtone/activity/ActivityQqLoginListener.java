/*
 * Click handler that starts a QQ login. It passes a USER_LOGIN event tagged with platform qq to
 * f.a, then asks ShareManager to authorise against SHARE_MEDIA.QQ, handing it the activity's
 * authHandler.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ShareManager;
import com.umeng.a.f;

import java.util.HashMap;

class ActivityQqLoginListener implements View.OnClickListener
{
	final UserCenterActivity activity;
	ActivityQqLoginListener(UserCenterActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View v)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platform", "qq");
		f.a(AppInfoUtils.getContext(), "USER_LOGIN", map);
        
		ShareManager.getInstance().doAuth(activity, com.umeng.socialize.bean.SHARE_MEDIA.QQ, activity.authHandler);
	}
}
