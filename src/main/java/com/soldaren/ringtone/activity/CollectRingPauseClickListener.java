/*
 * Handles the pause button of a collected ring row. It logs a PAUSE click for the my-ringtone
 * scene, then pauses the shared player service if PlayerManager has one. It never reads the
 * adapter's selection, so it pauses whatever the service is playing.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class CollectRingPauseClickListener implements View.OnClickListener {
    final CollectRingListAdapter adapter;

    CollectRingPauseClickListener(CollectRingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Logged before the service check, so the click counts even when there is no service.
        ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PAUSE,
                ClientLogger.ItemScene.MY_RINGTONE);
        PlayerService svc = PlayerManager.getInstance().getService();
        if (svc == null)
            return;
        svc.pause();
    }
}
