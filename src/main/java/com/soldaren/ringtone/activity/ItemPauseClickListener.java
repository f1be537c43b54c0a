/*
 * Click listener for the pause button on ring list rows. It pauses the shared PlayerService when
 * one is available. The PAUSE click in the CATEGORY scene is logged even when there is no player.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class ItemPauseClickListener implements android.view.View.OnClickListener{
	final RingListPanel.RingListAdapter adapter;
	ItemPauseClickListener(RingListPanel.RingListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			player.pause();
		}
		ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PAUSE, ClientLogger.ItemScene.CATEGORY);
	}
	
}
