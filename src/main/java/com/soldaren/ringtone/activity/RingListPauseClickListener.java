/*
 * Pause button of a ring list row. It pauses the shared player service from PlayerManager when
 * there is one, whichever row was tapped, and records a pause click in the category scene.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class RingListPauseClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	RingListPauseClickListener(RingListAdapter a) {adapter = a;}
    
	@Override
	public void onClick(View v) {
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null) {
			service.pause();
		}
		// Unlike the play toggle, the pause click is logged even when no player service is bound.
		ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PAUSE, ClientLogger.ItemScene.CATEGORY);
	}
}
