/*
 * Frame that shows one of its children at a time. showChildView hides every other child and
 * remembers the index, which getCurrentChildView returns.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.ringtone.util.AppInfoUtils;

/**
 * 主界面的五个页面：0 首页，1 分类，2 搜索，3 我的铃声，4 更多（或广告墙）。
 * 每次只显示一个页面，其余页面隐藏但仍在界面中，各页面通过 findViewById 查找自己的控件。
 */
public class RingToneDuoduoFramework extends FrameLayout {
	private int currentChild = 0;

	public RingToneDuoduoFramework(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(RingToneDuoduoActivity activity) {
		showChildView(0);
	}

	public void showChildView(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index with no child hides them all, yet currentChild still takes it. For example,
			// index 7 with five children leaves nothing visible, and getCurrentChildView returns
			// 7.
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		// 第5页：显示广告墙时隐藏“更多”面板，否则相反
		if (index == 4) {
			// Checked on every switch to page 4, so a change in shouldShowWallAd shows on the next
			// visit. Child 4 must be a ViewGroup with at least two children.
			boolean wall = AppInfoUtils.shouldShowWallAd();
			ViewGroup page = (ViewGroup) getChildAt(4);
			page.getChildAt(0).setVisibility(wall ? View.GONE : View.VISIBLE);
			page.getChildAt(1).setVisibility(wall ? View.VISIBLE : View.GONE);
		}
		currentChild = index;
	}

	public int getCurrentChildView() {
		return currentChild;
	}
}
