/*
 * Click handler that starts a Renren login. It passes a USER_LOGIN event tagged with platform
 * renren to f.a, then asks ShareManager to authorise against SHARE_MEDIA.RENREN, handing it the
 * activity's authHandler.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ShareManager;
import com.umeng.a.f;

import java.util.HashMap;

class ActivityRenrenLoginListener implements View.OnClickListener
{
	final UserCenterActivity activity;
	ActivityRenrenLoginListener(UserCenterActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View v)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("platform", "renren");
		f.a(AppInfoUtils.getContext(), "USER_LOGIN", map);

        ShareManager.getInstance().doAuth(activity, com.umeng.socialize.bean.SHARE_MEDIA.RENREN, activity.authHandler);
	}

}
