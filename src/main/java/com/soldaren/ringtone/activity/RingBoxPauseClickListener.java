/*
 * Pause button of the ring box list. It acts on the one shared player service from PlayerManager,
 * not on the row it belongs to, and logs under the category scene like the ring list buttons.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class RingBoxPauseClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    RingBoxPauseClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        // Without a player service the click does nothing, not even the pause log entry.
        if (player != null) {
            player.pause();
            ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PAUSE, ClientLogger.ItemScene.CATEGORY);
        }
    }
}
