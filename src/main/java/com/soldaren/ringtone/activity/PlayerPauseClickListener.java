/*
 * Pause button for the ring settings list. It pauses the shared player service when PlayerManager
 * has one, and otherwise does nothing; no list state is touched.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

class PlayerPauseClickListener implements View.OnClickListener {
    final RingSettingAdapter adapter;

    PlayerPauseClickListener(RingSettingAdapter ringSettingAdapter) {
        adapter = ringSettingAdapter;
    }

    @Override
    public void onClick(View v) {
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            service.pause();
        }
    }
}
