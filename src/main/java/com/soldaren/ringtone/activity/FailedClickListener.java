/*
 * Handles a click on a failed item. It logs a FAILED click in the CATEGORY scene, then has the
 * player service play the adapter's ring list from the panel's selected position.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class FailedClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    FailedClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.FAILED, ClientLogger.ItemScene.CATEGORY);
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        // When there is no player service, only the click is logged.
        if(player != null ) {
            player.play(adapter.ringList, adapter.panel.selectedPosition);
        }
    }
}
