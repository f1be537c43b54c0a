/*
 * Posted after a switch to content: restores the saved scroll row, then makes the list content
 * visible again.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class ScrollToPositionTask implements Runnable {
	final RingListView ringListView;
	final int position;

	ScrollToPositionTask(RingListView ringListView, int position){
		this.ringListView = ringListView;
		this.position = position;
	}
	
	@Override
	public void run() {
		ringListView.listView.setSelection(position);
		ringListView.listContent.setVisibility(View.VISIBLE);
	}

}
