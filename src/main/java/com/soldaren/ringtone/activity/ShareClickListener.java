/*
 * Opens the share popup for the selected made ring with its name, rid and mp3 path under the
 * "makering" source. It expects selectedPosition to hold a ring, since the fields are read without
 * a null check.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;

 class ShareClickListener implements View.OnClickListener {
    final MyRingMakeAdapter adapter;

    ShareClickListener(MyRingMakeAdapter adapter) { 
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        AppLogger.verbose("MyRingMakeAdapter", "RingtoneDuoduo: click share button!");
        RingData ring = adapter.dataManager.getRing(adapter.selectedPosition);
        SharePopupDialog.show(adapter.activity, ring.name, ring.rid, ring.mp3Path, "makering");
    }
}
