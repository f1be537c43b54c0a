/*
 * Row click handler for the ring settings list. It records the row as playingIndex, checks that
 * the row has something playable, then plays the row's source from index 0 and refreshes the list.
 * Ringtone, notification and alarm rows need a first ring with a non-empty filePath. The ringback
 * row needs a finished query and a non-null first ring. Any failed check ends with a toast or a
 * log and no playback.
 */
package com.soldaren.ringtone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

class SettingItemClickListener implements View.OnClickListener {
    final RingSettingAdapter adapter;
    final int position;

    SettingItemClickListener(RingSettingAdapter ringSettingAdapter, int position) {
        adapter = ringSettingAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // playingIndex is set before validation, so it changes even when the click returns early.
        adapter.owner.playingIndex = position;
        switch (adapter.owner.ringItems.get(position).type) {
            case ringtone:
            case notification:
            case alarm:
                // A null first ring returns silently, while an empty filePath shows a hint toast
                // first.
                RingData ringData = adapter.owner.ringItems.get(position).source.getRing(0);
                if (ringData != null) {
                    if (TextUtils.isEmpty(ringData.filePath)) {
                        Toast.makeText(adapter.owner.activity, R.string.no_ring_hint, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                }
                return;
            case cailing:
                // States not listed here, such as success, fall through to the data check below.
                switch (adapter.owner.cailingState) {
                    case uninit:
                        Toast.makeText(adapter.owner.activity, "请先设置一首彩铃吧", Toast.LENGTH_SHORT).show();
                        return;
                    case querying:
                        Toast.makeText(adapter.owner.activity, "正在查询彩铃状态，请稍候...", Toast.LENGTH_SHORT).show();
                        return;
                    case fail:
                        Toast.makeText(adapter.owner.activity, "未查询到您的当前彩铃", Toast.LENGTH_SHORT).show();
                        return;
                }
                if (!(adapter.owner.ringItems.get(position).source == null || adapter.owner.ringItems.get(position).source.getRing(0) == null)) {
                    break;
                }
                AppLogger.warn("UserRingSettingView", "cailing data error");
                return;
            // Other row types skip every check and go straight to playback.
            default:
                break;
        }
        // Without the player service the click is only logged.
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            service.play(adapter.owner.ringItems.get(position).source, 0);
            adapter.owner.adapter.notifyDataSetChanged();
            return;
        }
        AppLogger.warn("UserRingSettingView", "PlayerService is unavailable!");
    }
}
