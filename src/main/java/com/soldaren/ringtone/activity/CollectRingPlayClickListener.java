/*
 * Handles the play button of a collected ring row through the shared player service from
 * PlayerManager. It acts on the service's current song rather than the adapter's selection: it
 * resumes or replays that song and reports a diagnostic event when none is set. Without a service
 * the click does nothing at all.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class CollectRingPlayClickListener implements View.OnClickListener {

    final CollectRingListAdapter adapter;

    CollectRingPlayClickListener(CollectRingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PlayerService svc = PlayerManager.getInstance().getService();
        if (svc == null)
            return;
        // Only status 2 leads to resume. In any other status the current song plays again, and
        // 1 (no current song) reports an event.
        if (svc.getStatus() == 2) {
            svc.resume();
        } else if (svc.playCurrentSong() == 1) {
            AppInfoUtils
                    .reportEvent("play from MyRingtoneScene.ListAdapter, currentSong is null!");
        }
        // Logged whenever a service exists, whichever branch ran above.
        ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.PLAY,
                ClientLogger.ItemScene.MY_RINGTONE);
    }
}
