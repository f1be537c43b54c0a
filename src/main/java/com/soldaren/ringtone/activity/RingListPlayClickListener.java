/*
 * Play button of a ring list row. With a player service from PlayerManager, it either resumes or
 * replays the service's current song, depending on the service's status, and records a play click.
 * The tapped row plays no part in the choice; only the service's own state does.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class RingListPlayClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	RingListPlayClickListener(RingListAdapter a) {adapter = a;}
	@Override
	public void onClick(View v) {
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null) {
			// Status 2 resumes the current track; any other status plays the current song again, and
			// reports an event when there is none (1).
			if (service.getStatus() == 2) {
				service.resume();
			} else {
				if (service.playCurrentSong() == 1) {
					AppInfoUtils.reportEvent("play from RingListPanel.ListAdapter, currentSong is null!");
				}
			}
			// The click is logged only when a player service exists.
			ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PLAY, ClientLogger.ItemScene.CATEGORY);
		}
	}
}
