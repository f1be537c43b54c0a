/*
 * Click handler that stops any playing ring, then opens MakeRingActivity from the adapter's
 * activity.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.view.View;

import com.soldaren.ringtone.activity.makering.MakeRingActivity;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * 制作铃声响应
 */
class MakeRingClickListener implements android.view.View.OnClickListener {
	final MyRingMakeAdapter adapter;

	MakeRingClickListener(MyRingMakeAdapter myRingMakeAdapter) {
		adapter = myRingMakeAdapter;
	}

	@Override
	public void onClick(View v) {
		// When getPlayerService returns null there is nothing to stop, and the activity is still
		// started.
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			player.stop();
		}

		Intent intent = new Intent();
		intent.setClass(adapter.activity, MakeRingActivity.class);
		// With FLAG_ACTIVITY_SINGLE_TOP, an instance of MakeRingActivity already at the top of the
		// task is reused instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		adapter.activity.startActivity(intent);
	}

}
