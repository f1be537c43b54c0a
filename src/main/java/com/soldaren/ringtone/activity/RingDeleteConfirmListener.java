/*
 * Handles the delete confirmation for the collected-ring list. Only the positive button acts,
 * removing the ring at the adapter's selected row.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

class RingDeleteConfirmListener implements DialogInterface.OnClickListener {

    final CollectRingListAdapter adapter;

    RingDeleteConfirmListener(CollectRingListAdapter anAdapter) {
        adapter = anAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE: {
                PlayerService svc = PlayerManager.getInstance().getService();
                if (svc != null && adapter.ringManager.getRing(adapter.selectedPosition) != null) {
                    // Playback is stopped first when the ring being deleted is the one the player
                    // holds.
                    if (svc.getCurrentRidNumber() == adapter.ringManager.getRing(adapter.selectedPosition).getRidNumber()) {
                        svc.stop();
                    }
                    // The index is saved and selectedPosition cleared before removal, so no row
                    // stays expanded at a position that may now belong to another ring.
                    int removedPos = adapter.selectedPosition;
                    adapter.selectedPosition = -1;
                    adapter.ringManager.removeRing(removedPos);
                }
            }
            break;

            default:
                break;
        }
    }
}
