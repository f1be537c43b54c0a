/*
 * Click handler for the play button in the my-ringtone list. It resumes or starts the player
 * service based on its status, then logs a PLAY click.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.ClientLogger.ItemButton;
import com.soldaren.ringtone.util.ClientLogger.ItemScene;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * 播放响应函数
 */
class PlayToggleClickListener implements android.view.View.OnClickListener {

	final MyRingMakeAdapter adapter;

	PlayToggleClickListener(MyRingMakeAdapter myRingMakeAdapter) {
		adapter = myRingMakeAdapter;
	}

	@Override
	public void onClick(View v) {
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			int state = player.getStatus();
			// A status of 2 leads to resume; every other status, including ones not named here,
			// goes to play.
			if (state == 2) {
				player.resume();
			} else {
				player.play();
			}
			
			// Unlike the pause handler, the click is logged only when a player service exists.
			ClientLogger.getInstance().logClickItem(ItemButton.PLAY, ItemScene.MY_RINGTONE);
		}
	}

}
