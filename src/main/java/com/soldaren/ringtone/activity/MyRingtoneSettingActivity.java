/*
 * Sets up a ring-changing screen with a system ring page and, only when AppInfoUtils.isCmcc() is
 * true, a second ring-box page. The type extra decides both which system list is loaded and which
 * page opens first. A SettingsPageChangeListener drives the tab colours and a sliding cursor from
 * the sizes computed at the end of onCreate.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.data.SystemRingList;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;

/**
 * 更换铃声：系统铃声（extra type 1 来电、2 短信、4 闹钟）和移动用户的彩铃库（type 3 打开这一页）
 */
public class MyRingtoneSettingActivity extends Activity {
	ViewPager viewPager;
	TextView[] tabTexts;
	ImageView cursorImage;
	float cursorScale;
	int tabWidth;
	int cursorMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ringtone_setting);
		int type = getIntent().getIntExtra("type", RingtoneManager.TYPE_RINGTONE);

		tabTexts = new TextView[] { (TextView) findViewById(R.id.setting_tab_system),
				(TextView) findViewById(R.id.setting_tab_cailing) };
		tabTexts[0].setOnClickListener(new SettingsFirstTabClickListener(this));
		tabTexts[1].setOnClickListener(new SettingsSecondTabClickListener(this));

		ArrayList<View> pages = new ArrayList<View>();
		RingListPanel systemPanel = new RingListPanel(this);
		// For TYPE_CAILING the system page uses the TYPE_RINGTONE list instead. Other types pass
		// through unchanged.
		systemPanel.setRingList(new SystemRingList(type == RingSettingView.TYPE_CAILING ? RingtoneManager.TYPE_RINGTONE : type));
		pages.add(systemPanel);
		if (AppInfoUtils.isCmcc()) {
			UserRingBoxListPanel ringBoxPanel = new UserRingBoxListPanel(this);
			ringBoxPanel.setRingList(new RingListLoader(RingListLoader.SourceType.cailing_lib, "", false, ""));
			pages.add(ringBoxPanel);
		} else {
			tabTexts[1].setVisibility(View.GONE);
		}
		viewPager = (ViewPager) findViewById(R.id.setting_pager);
		viewPager.setAdapter(new ViewPagerAdapter(pages));
		SettingsPageChangeListener pageChangeListener = new SettingsPageChangeListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// the cursor takes two thirds of a tab, centred under it
		cursorImage = (ImageView) findViewById(R.id.setting_tab_cursor);
		// Example: a 720 px wide screen with two pages gives tabWidth 360 and cursorMargin 120,
		// and a 120 px drawable gives cursorScale 2.0. The cursor view must have a drawable.
		tabWidth = getResources().getDisplayMetrics().widthPixels / pages.size();
		cursorScale = tabWidth * 2 / 3f / cursorImage.getDrawable().getIntrinsicWidth();
		cursorMargin = tabWidth / 3;
		// Without the second page, pages.size() - 1 is 0, so TYPE_CAILING also opens the system
		// page.
		int page = type == RingSettingView.TYPE_CAILING ? pages.size() - 1 : 0;
		viewPager.setCurrentItem(page);
		// The listener is also called by hand, so tab colours and cursor position are set for the
		// starting page without relying on setCurrentItem to report it.
		pageChangeListener.onPageSelected(page);
		pageChangeListener.onPageScrolled(page, 0, 0);
	}
}
