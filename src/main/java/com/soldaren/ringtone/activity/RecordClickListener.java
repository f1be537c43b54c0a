/*
 * Record button handler on the main activity. It quiets the activity's player when one is bound,
 * then opens MakeRingActivity for a result, so the outcome comes back to that activity's
 * onActivityResult.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.view.View;

import com.soldaren.ringtone.activity.makering.MakeRingActivity;

class RecordClickListener implements View.OnClickListener {
	final RingToneDuoduoActivity activity;
	RecordClickListener(RingToneDuoduoActivity a) {activity = a;}
	@Override
	public void onClick(View v) {
		// Playback stops before leaving so the ring maker starts in silence.
		if (activity.playService != null)
			activity.playService.stop();
		Intent intent = new Intent();
		intent.setClass(activity, MakeRingActivity.class);
		// SINGLE_TOP reuses the maker if it is already on top. makeRingRequestCode identifies its
		// result.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, activity.makeRingRequestCode);
	}
}
