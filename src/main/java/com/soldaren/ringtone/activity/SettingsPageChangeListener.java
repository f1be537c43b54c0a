package com.soldaren.ringtone.activity;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

class SettingsPageChangeListener implements ViewPager.OnPageChangeListener {
	final MyRingtoneSettingActivity activity;

	SettingsPageChangeListener(MyRingtoneSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		Resources resource = activity.getResources();
		for ( int i = 0; i < activity.tabTexts.length; i++) {
			AppLogger.verbose("MyRingtoneSettingActivity", "i:" + i + "  arg0:" + arg0);
			if (i == arg0) {
				activity.tabTexts[i].setTextColor(resource.getColor(R.drawable.home_list_button_text_selectcolor));
			} else {
				activity.tabTexts[i].setTextColor(resource.getColor(R.drawable.home_list_button_text_color));
			}
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {	
        Matrix m= new Matrix();
        m.setScale(activity.cursorScale, 1);    
        m.postTranslate(activity.tabWidth*arg0+activity.cursorMargin/2+(int)(activity.tabWidth*arg1), 0);
        activity.cursorImage.setImageMatrix(m);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
