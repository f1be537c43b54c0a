package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.player.PlayerService;

class PlayerPauseClickListener implements View.OnClickListener {
    final RingSettingAdapter adapter;

    PlayerPauseClickListener(RingSettingAdapter ringSettingAdapter) {
        adapter = ringSettingAdapter;
    }

    @Override
    public void onClick(View v) {
        PlayerService service = com.soldaren.ringtone.util.PlayerManager.getInstance().getService();
        if (service != null) {
            service.pause();
        }
    }
}
