/*
 * Logs a FAILED item click in the category scene and replays the adapter's ring list from the
 * selected position.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

/**
 * 重试播放彩铃
 */
class RetryPlayClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	RetryPlayClickListener(RingListAdapter a) {adapter = a;}
	@Override
	public void onClick(View v) {
		ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.FAILED, ClientLogger.ItemScene.CATEGORY);

		PlayerService service = PlayerManager.getInstance().getPlayerService();
		// The service is null until PlayServiceConnection has connected, and then the click is
		// only logged.
		if (service != null) {
			service.play(adapter.ringList, adapter.ringListView.selectedPos);
		}
	}
}
