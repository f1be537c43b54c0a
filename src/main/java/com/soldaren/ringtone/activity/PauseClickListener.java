/*
 * Click handler for the pause button in the my-ringtone list. It logs a PAUSE click for the
 * MY_RINGTONE scene and pauses the player service.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.ClientLogger.ItemButton;
import com.soldaren.ringtone.util.ClientLogger.ItemScene;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * 暂停播放响应
 */
class PauseClickListener implements android.view.View.OnClickListener {

	final MyRingMakeAdapter adapter;

	PauseClickListener(MyRingMakeAdapter myRingMakeAdapter) {
		adapter = myRingMakeAdapter;
	}

	@Override
	public void onClick(View v) {
		// Logging comes before the null check, so the click is recorded even when no player
		// service exists and nothing is paused.
		ClientLogger.getInstance().logClickItem(ItemButton.PAUSE, ItemScene.MY_RINGTONE);
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {		    
			player.pause();
		}
	}
}
