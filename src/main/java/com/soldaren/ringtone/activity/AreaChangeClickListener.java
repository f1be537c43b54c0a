/*
 * Click handler that opens the area picker dialog with the list view's handler, through which the
 * chosen area can come back as a message.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.videoringtone.R;

class AreaChangeClickListener implements View.OnClickListener {
	final RingListView ringListView;

	AreaChangeClickListener(RingListView ringListView) {
		this.ringListView = ringListView;
	}

	@Override
	public void onClick(View v) {
		new AreaPickerDialog(ringListView.activity, R.style.DuoDuoDialog, ringListView.handler).show();
	}

}
