/*
 * Makes a RingListPanel's content overlay visible; showListState posts it to the list view's queue
 * for LIST_CONTENT.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class ListShowRunnable implements Runnable {
	final RingListPanel panel;
	ListShowRunnable(RingListPanel ringListPanel) {
		this.panel = ringListPanel;
	}
	
	@Override
	public void run() {
		panel.contentView.setVisibility(View.VISIBLE);
	}
	
}
