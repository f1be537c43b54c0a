/*
 * Click listener for the failed button on ring list rows. It logs a FAILED click, then asks the
 * PlayerService to play the adapter's list again at the panel's selected position. That position
 * is the only row that can show this button.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class RingListPlayFailedListener implements android.view.View.OnClickListener{
	final RingListPanel.RingListAdapter adapter;
	RingListPlayFailedListener(RingListPanel.RingListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.FAILED, ClientLogger.ItemScene.CATEGORY);
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			player.play(adapter.dataList, adapter.panel.selectedPosition);
		}
	}
}
