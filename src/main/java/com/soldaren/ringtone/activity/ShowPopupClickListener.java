/*
 * Builds a new MenuPopupWindow on each click and shows it below the tapped view.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * 显示popup menu button 监听
 */

class ShowPopupClickListener implements View.OnClickListener {
	final RingToneDuoduoActivity activity;
	ShowPopupClickListener(RingToneDuoduoActivity a) {activity = a;}
	@Override
	public void onClick(View view) {
		MenuPopupWindow menuPopup = new MenuPopupWindow(activity, false);
		menuPopup.showAsDropDown(view);
	}
}
