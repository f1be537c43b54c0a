/*
 * Keeps the settings tab strip in step with the ViewPager. The selected page's tab text gets the
 * highlight color and the others the normal color, and the cursor image slides under the tabs
 * while scrolling.
 */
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
	public void onPageSelected(int position) {
		Resources resource = activity.getResources();
		for ( int i = 0; i < activity.tabTexts.length; i++) {
			AppLogger.verbose("MyRingtoneSettingActivity", "i:" + i + "  position:" + position);
			if (i == position) {
				activity.tabTexts[i].setTextColor(resource.getColor(R.drawable.home_list_button_text_selectcolor));
			} else {
				activity.tabTexts[i].setTextColor(resource.getColor(R.drawable.home_list_button_text_color));
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
        // Scaling by cursorScale is applied before the shift. The x shift is tabWidth*position +
        // cursorMargin/2 + tabWidth*positionOffset: with tabWidth 240, cursorMargin 40, page 1 and
        // offset 0.5, the cursor sits at 240+20+120 = 380.
        Matrix m= new Matrix();
        m.setScale(activity.cursorScale, 1);    
        m.postTranslate(activity.tabWidth*position+activity.cursorMargin/2+(int)(activity.tabWidth*positionOffset), 0);
        activity.cursorImage.setImageMatrix(m);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
