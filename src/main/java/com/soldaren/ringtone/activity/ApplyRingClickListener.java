/*
 * Click handler for a ring's apply button. It reads the adapter's selectedPosition, fetches that
 * RingData from the adapter's dataManager, and opens a SetRingDialog tagged "user_make_ring" in
 * the DuoDuoDialog style.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

/**
 * 设置铃声按钮的响应
 */
class ApplyRingClickListener implements android.view.View.OnClickListener {
	final MyRingMakeAdapter adapter;

	ApplyRingClickListener(MyRingMakeAdapter myRingMakeAdapter) {
		adapter = myRingMakeAdapter;
	}

	@Override
	public void onClick(View v) {
		AppLogger.verbose("MyRingMakeAdapter","MyRingtoneScene:clickApplyButton:SetRingTone:getInstance.");				
		// selectedPosition is read at click time, not when the listener is built, so one listener
		// serves whichever row is selected.
		RingData ringData = adapter.dataManager.getRing(adapter.selectedPosition);
		(new SetRingDialog(adapter.activity, R.style.DuoDuoDialog, ringData, 
				"user_make_ring")).show();
	}
}
