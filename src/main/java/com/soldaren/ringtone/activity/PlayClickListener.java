package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class  PlayClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    PlayClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        if (player != null) {
            // Status 2 (paused) resumes; any other status plays the current song again, and reports
            // an event when there is none (1). Nothing is logged when there is no player service.
            if (player.getStatus() == 2) {
                player.resume();
            } else if (player.playCurrentSong() == 1) {
                AppInfoUtils.reportEvent("play from cailingmanageactivity.ListAdapter, currentSong is null!");
            }

            ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PLAY, ClientLogger.ItemScene.CATEGORY);
        }
    }
}
