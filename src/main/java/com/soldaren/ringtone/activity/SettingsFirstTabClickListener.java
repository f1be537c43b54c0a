/*
 * Click handler for the first settings tab. It moves the activity's ViewPager to page 0, and the
 * page listener then updates the tab colors.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SettingsFirstTabClickListener implements View.OnClickListener {
	final MyRingtoneSettingActivity activity;

	SettingsFirstTabClickListener(MyRingtoneSettingActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
    	activity.viewPager.setCurrentItem(0);
    }
}
