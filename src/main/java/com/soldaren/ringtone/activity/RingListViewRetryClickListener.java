/*
 * Retry handler for a RingListView's failed state, built with the view whose list it reloads. It
 * follows the same order as the ring box retry: loading state first, then refresh.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * 失败时的重试列表点击处理
 */
class RingListViewRetryClickListener implements View.OnClickListener {
	final RingListView ringListView;

	RingListViewRetryClickListener(RingListView ringListView) {
		this.ringListView = ringListView;
	}

	@Override
	public void onClick(View v) {
		// Does nothing until a list has been set. Otherwise it shows loading and reloads that
		// list.
		if (ringListView.ringList != null) {//通知重试
			ringListView.setListState(RingListView.ListState.LIST_LOADING);
			ringListView.ringList.refresh();
		}
	}
}
