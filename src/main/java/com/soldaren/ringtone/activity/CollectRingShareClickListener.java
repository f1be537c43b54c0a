/*
 * Handles the share button of a collected ring row. It logs a verbose message, then opens
 * SharePopupDialog with the selected ring's name, rid and mp3Path and the adapter's activity.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;

class CollectRingShareClickListener implements View.OnClickListener {

    final CollectRingListAdapter adapter;

    CollectRingShareClickListener(CollectRingListAdapter anAdapter) {
        adapter = anAdapter;
    }

    @Override
    public void onClick(View v) {
        AppLogger.verbose("CollectRingListAdapter",
                "RingtoneDuoduo: click share button!");
        // Shares the ring at selectedPosition, passing "myring" as the last argument.
        RingData rd = adapter.ringManager.getRing(adapter.selectedPosition);
        SharePopupDialog.show(adapter.activity, rd.name, rd.rid, rd.mp3Path,
                "myring");
    }
}
