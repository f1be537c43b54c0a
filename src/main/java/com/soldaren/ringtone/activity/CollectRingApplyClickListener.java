/*
 * Handles the apply button of a collected ring row. It looks up the ring at the adapter's
 * selectedPosition and opens a SetRingDialog for it, using the DuoDuoDialog style and the
 * "user_collect_ring" tag, with the adapter's activity as the context.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

class CollectRingApplyClickListener implements View.OnClickListener {
    final CollectRingListAdapter adapter;

    CollectRingApplyClickListener(CollectRingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        AppLogger
                .verbose("CollectRingListAdapter",
                        "MyRingtoneScene:clickApplyButton:SetRingTone:getInstance.");
        // selectedPosition must be a valid index here. This listener is only attached in the
        // expanded row.
        RingData rd = adapter.ringManager.getRing(adapter.selectedPosition);
        SetRingDialog dialog = new SetRingDialog(adapter.activity,
                R.style.DuoDuoDialog, rd, "user_collect_ring");
        dialog.show();
    }
}
