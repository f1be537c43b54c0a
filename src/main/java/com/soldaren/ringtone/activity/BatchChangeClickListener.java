/*
 * Click handler that replaces the list view's loader with a new one for the same source name,
 * makes the view its listener and hands it to the adapter. The panel then follows setRingList's
 * rule: for an empty list, the loading panel plus a refresh if none is running; otherwise the
 * content panel.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;

class BatchChangeClickListener implements View.OnClickListener {
	final RingListView ringListView;

	BatchChangeClickListener(RingListView ringListView){
		this.ringListView = ringListView;
	}
	
	@Override
	public void onClick(View v) {
		// Requires ringList to be set, since the new loader reuses its source name with the third
		// argument true.
		com.umeng.a.f.b(AppInfoUtils.getContext(), "HOT_LIST_CHANGE_BATCH"); 
		ringListView.ringList =
			new RingListLoader(RingListLoader.SourceType.list, ringListView.ringList.getSourceName(), true, "");
		ringListView.ringList.setListener(ringListView);
		ringListView.adapter.setRingList(ringListView.ringList);
		// Drops the old list's selection so that no row of the new list matches the selected
		// position.
		ringListView.selectedPos = -1;
		if (ringListView.ringList.getCount() == 0) {
			AppLogger.verbose(RingListView.TAG, "setRingList: show loading panel");
			ringListView.setListState(RingListView.ListState.LIST_LOADING);
			if (!ringListView.ringList.isLoading())
				ringListView.ringList.refresh();
		} else {
			ringListView.setListState(RingListView.ListState.LIST_CONTENT);
		}		
	}

}
