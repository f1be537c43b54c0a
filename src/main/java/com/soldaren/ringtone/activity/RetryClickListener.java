/*
 * Click handler for the retry control after a failed play. It logs a FAILED click and restarts
 * playback of the selected row from the adapter's list.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.ClientLogger.ItemButton;
import com.soldaren.ringtone.util.ClientLogger.ItemScene;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * 播放失败后重试
 */
class RetryClickListener implements android.view.View.OnClickListener {

	final MyRingMakeAdapter adapter;

	RetryClickListener(MyRingMakeAdapter myRingMakeAdapter) {
		adapter = myRingMakeAdapter;
	}

	@Override
	public void onClick(View v) {
		// A negative selectedPosition means no row is chosen, so nothing is logged or played.
		if (adapter.selectedPosition >= 0) {
			ClientLogger.getInstance().logClickItem(ItemButton.FAILED, ItemScene.MY_RINGTONE);
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			if (player != null) {
				// Retry hands the whole dataManager list and the index to playRingList rather than
				// calling resume.
				player.playRingList(adapter.dataManager,
						adapter.selectedPosition);
			}
		}
	}

}
