/*
 * Handles the FAILED button of a collected ring row. It logs a FAILED click for the my-ringtone
 * scene, then asks the shared player service to play the ringManager list at the selected index.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;

class CollectRingFailedClickListener implements View.OnClickListener {
    final CollectRingListAdapter adapter;

    CollectRingFailedClickListener(CollectRingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A negative selection makes the tap do nothing, not even logging.
        if (adapter.selectedPosition >= 0) {
            ClientLogger.getInstance().logClickItem(ClientLogger.ItemButton.FAILED,
                    ClientLogger.ItemScene.MY_RINGTONE);
            // With no service the click has already been logged, but nothing plays.
            PlayerService svc = PlayerManager.getInstance().getService();
            if (svc == null) {
                return;
            }
            // Retries by playing the selected index of the ringManager list from the start.
            svc.play(adapter.ringManager, adapter.selectedPosition);
        }
    }
}
