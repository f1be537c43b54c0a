/*
 * Forwards a click on a row's Cailing button to the activity's shared CailingMenu. It passes the
 * clicked view, the ring at the selected position and the list's source name, and toggle decides
 * whether the menu opens or closes.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.activity.cailing.CailingMenu;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;

class CailingClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	CailingClickListener(RingListAdapter a) {adapter = a;}
	@Override
	public void onClick(View v) {
		AppLogger.verbose(RingListView.TAG, "RingtoneDuoduo: click Cailing button!");
		RingData data = adapter.ringList.getRing(adapter.ringListView.selectedPos);
		CailingMenu cailing = CailingMenu.getInstance(adapter.ringListView.activity);
		cailing.toggle(v, data, adapter.ringList.getSourceName());
	}
}
