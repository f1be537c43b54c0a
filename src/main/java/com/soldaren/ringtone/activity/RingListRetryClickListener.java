/*
 * Tap handler for the failed overlay. It shows the loading overlay before refreshing, because
 * status 0 reveals content only from the loading state; with no list bound it does nothing.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class RingListRetryClickListener implements View.OnClickListener {
	final RingListPanel panel;
	RingListRetryClickListener(RingListPanel ringListPanel) {
		panel = ringListPanel;
	}
	@Override
	public void onClick(View v) {
		if (panel.ringDataList != null) {
			panel.showListState(RingListPanel.ListState.LIST_LOADING);
			panel.ringDataList.refresh();
		}
	}
	
}
