/*
 * Play button for one ring settings row. It marks the row as playingIndex, plays the row's source
 * from item 0 through the shared player service, and refreshes the list so the row can show it is
 * playing. Unlike SettingItemClickListener, it checks nothing about the row's data first.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

class PlayerPlayClickListener implements View.OnClickListener {
    final RingSettingAdapter adapter;
    final int position;

    PlayerPlayClickListener(RingSettingAdapter ringSettingAdapter, int position) {
        adapter = ringSettingAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.playingIndex = position;
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            service.play(adapter.owner.ringItems.get(position).source, 0);
            adapter.owner.adapter.notifyDataSetChanged();
            return;
        }
        // With no service only a warning is logged, yet playingIndex has already changed.
        AppLogger.warn("UserRingSettingView", "PlayerService is unavailable!");
    }
}
