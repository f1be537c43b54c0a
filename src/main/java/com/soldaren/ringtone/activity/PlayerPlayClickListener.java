package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.activity.RingSettingView.RingSettingItem;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;

class PlayerPlayClickListener implements View.OnClickListener {
    final RingSettingAdapter holder;
    final int position;

    PlayerPlayClickListener(RingSettingAdapter ringSettingAdapter, int i) {
        holder = ringSettingAdapter;
        position = i;
    }

    @Override
    public void onClick(View v) {
        holder.owner.playingIndex = position;
        PlayerService service = com.soldaren.ringtone.util.PlayerManager.getInstance().getService();
        if (service != null) {
            service.play(((RingSettingItem) holder.owner.ringItems.get(position)).source, 0);
            holder.owner.adapter.notifyDataSetChanged();
            return;
        }
        AppLogger.warn("UserRingSettingView", "PlayerService is unavailable!");
    }
}
