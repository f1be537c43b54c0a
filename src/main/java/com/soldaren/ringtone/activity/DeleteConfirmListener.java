/*
 * Acts on the delete confirmation dialog. On OK, provided the player service is available and the
 * selected position holds a ring, it stops playback if that ring is playing, clears the selection
 * and removes the ring. Cancel does nothing.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

 class DeleteConfirmListener implements DialogInterface.OnClickListener {
       final MyRingMakeAdapter adapter;

        DeleteConfirmListener(MyRingMakeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    PlayerService player = PlayerManager.getInstance().getService();
                    if (player != null && adapter.dataManager.getRing(adapter.selectedPosition) != null) {
                        if (player.getCurrentRid() == adapter.dataManager.getRing(adapter.selectedPosition).getRidNumber())
                            player.stop();
                        int deletePosition = adapter.selectedPosition;
                        // The selection is cleared before removal so a redraw caused by the
                        // removal does not expand the row that moves into this position.
                        adapter.selectedPosition = -1;
                        adapter.dataManager.removeRing(deletePosition);
                    }
                } break;
            }
        }
    }
