/*
 * Builds the my-ringtone screen as a three-page ViewPager. The page order (settings, collection,
 * made rings) matches the order of the tab group's first three children. Tab clicks reach this
 * scene through their listeners, and page changes recolour the tabs through
 * HomepageScene.selectTab.
 */
package com.soldaren.ringtone.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.videoringtone.R;

import java.util.ArrayList;

/**
 * 我的铃声：铃声设置、我的收藏、我的制作三个标签页
 */
public class MyRingtoneScene extends ViewPager.SimpleOnPageChangeListener {
	private RingToneDuoduoActivity activity;
	ViewPager viewPager;
	private TextView[] tabTexts;

	public MyRingtoneScene(RingToneDuoduoActivity activity) {
		this.activity = activity;
	}

	public void init() {
		RingSettingView settingView = new RingSettingView(activity);
		// Each view is built here, before its root view is added as a page below.
		settingView.buildView();
		UserCollectRingView collectView = new UserCollectRingView(activity);
		collectView.createView();
		UserMakeRingView makeView = new UserMakeRingView(activity);
		makeView.createView();
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(settingView.getRootView());
		pages.add(collectView.getRootView());
		pages.add(makeView.getRootView());

		ViewGroup tabGroup = (ViewGroup) activity.findViewById(R.id.my_ringtone_tabs);
		tabTexts = new TextView[] { (TextView) tabGroup.getChildAt(0), (TextView) tabGroup.getChildAt(1),
				(TextView) tabGroup.getChildAt(2) };
		tabTexts[0].setOnClickListener(new SceneFirstTabClickListener(this));
		tabTexts[1].setOnClickListener(new SceneSecondTabClickListener(this));
		tabTexts[2].setOnClickListener(new SceneThirdTabClickListener(this));

		viewPager = (ViewPager) activity.findViewById(R.id.my_ringtone_pager);
		viewPager.setAdapter(new ViewPagerAdapter(pages));
		viewPager.setOnPageChangeListener(this);
		// Colours the first tab directly, because no page change is reported for the starting
		// page.
		onPageSelected(0);
	}

	public void switchTab(int index) {
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onPageSelected(int position) {
		HomepageScene.selectTab(tabTexts, position);
	}
}
