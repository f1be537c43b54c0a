/*
 * Click handler for the second settings tab. It moves the activity's ViewPager to page 1, and the
 * page listener then updates the tab colors.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SettingsSecondTabClickListener implements View.OnClickListener {
	final MyRingtoneSettingActivity activity;

	SettingsSecondTabClickListener(MyRingtoneSettingActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
    	activity.viewPager.setCurrentItem(1);
    }
}
