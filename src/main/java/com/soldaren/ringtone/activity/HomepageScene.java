/*
 * Builds the home screen's tabbed lists. init pairs the i-th child of the tab group with a
 * RingListView for LIST_IDS[i] inside a ViewPager, so tab index and page index are the same. Tab
 * click listeners get this scene and their index, and page changes come back through
 * onPageSelected. The area list reports its title through a handler that renames the last tab.
 */
package com.soldaren.ringtone.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;

/**
 * 首页：热门、新歌、彩铃、地区四个榜单，点击标签或左右滑动切换
 */
public class HomepageScene extends ViewPager.SimpleOnPageChangeListener {
	/** 各标签对应的榜单id，25 为地区榜 */
	private static final String[] LIST_IDS = { "1", "10", "20", "25" };
	private RingToneDuoduoActivity activity;
	ViewPager pager;
	private TextView[] tabTexts;

	public HomepageScene(RingToneDuoduoActivity activity) {
		this.activity = activity;
	}

	public void init() {
		ViewGroup tabGroup = (ViewGroup) activity.findViewById(R.id.homepage_tabs);
		pager = (ViewPager) activity.findViewById(R.id.homepage_pager);
		tabTexts = new TextView[LIST_IDS.length];
		ArrayList<View> pages = new ArrayList<View>();
		Handler areaHandler = new AreaTitleHandler();
		for (int i = 0; i < LIST_IDS.length; i++) {
			// The tab group needs at least as many children as LIST_IDS, and each must be a
			// TextView.
			tabTexts[i] = (TextView) tabGroup.getChildAt(i);
			tabTexts[i].setOnClickListener(new TabClickListener(this, i));
			boolean area = LIST_IDS[i].equals("25");
			RingListView page = new RingListView(activity, i == 0, area, areaHandler);
			page.setRingList(new RingListLoader(RingListLoader.SourceType.list, LIST_IDS[i], false,
					area ? PrefsHelper.getStringWithDefault(activity, "user_area", "") : ""));
			pages.add(page);
		}
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(this);
		// Called directly so the first tab is coloured before any page change is reported.
		onPageSelected(0);
	}

	public void switchTab(int index) {
		pager.setCurrentItem(index);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(tabTexts, position);
	}

	/** 选中页的标签用选中色，其余用普通色（我的铃声页也用） */
	static void selectTab(TextView[] tabTexts, int position) {
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setTextColor(tabTexts[i].getResources().getColor(i == position
					? R.drawable.home_list_button_text_selectcolor : R.drawable.home_list_button_text_color));
		}
	}

	/** 地区榜加载完成后（消息100）以地区名作为标签文字 */
	private class AreaTitleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that called init, where the handler was created. A null or empty
			// name leaves the tab text as it was.
			if (msg.what == 100 && msg.obj != null && ((String) msg.obj).length() > 0) {
				tabTexts[LIST_IDS.length - 1].setText((String) msg.obj);
			}
		}
	}
}
