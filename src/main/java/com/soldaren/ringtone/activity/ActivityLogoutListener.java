/*
 * Logs the user out on click. It blanks the stored uid and name and swaps the activity from the
 * logout panel back to the login panel. It then resets the title text, hands USER_LOGOUT to f.b,
 * and tells the made and collected ring lists to drop user state.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.umeng.a.f;

class ActivityLogoutListener implements View.OnClickListener
{
	final UserCenterActivity activity;
	
	ActivityLogoutListener(UserCenterActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View v)
	{
		PrefsHelper.putString(activity, "user_uid", "");
		PrefsHelper.putString(activity, "user_name", "");
		
		activity.loginPanel.setVisibility(View.VISIBLE);
		activity.logoutPanel.setVisibility(View.INVISIBLE);
		UserRingMake.getInstance().onLogout();
		
		activity.userNameText.setText("用户登录");
		f.b(AppInfoUtils.getContext(), "USER_LOGOUT");
		UserRingMake.getInstance().onLogout();
		UserRingCollect.getInstance().onLogout();
	}
}
