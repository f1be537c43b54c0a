package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class ItemPlayClickListener implements android.view.View.OnClickListener{
	final RingListPanel.RingListAdapter adapter;
	ItemPlayClickListener(RingListPanel.RingListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			// Only status 2 resumes. Any other status plays the current song again, and reports an
			// event when there is none (1).
			if (player.getStatus() == 2) {
				// 播放器处于状态2时继续播放
				player.resume();
			} else {
				if (player.playCurrentSong() == 1) {
					AppInfoUtils.reportEvent("play from RingListPanel.ListAdapter, currentSong is null!");
				}
			}
			// The click is logged only when a player service exists.
			ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PLAY, ClientLogger.ItemScene.CATEGORY);
		}
	}
}
