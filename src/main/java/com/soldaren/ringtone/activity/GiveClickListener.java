/*
 * Opens GiveCailingActivity for the ring at the panel's selected position. The ring goes in as a
 * parcelable under "ringdata", with "cailingmanage" as listid. Action 7 is then reported for that
 * ring's id.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.ringtone.activity.cailing.GiveCailingActivity;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class GiveClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    GiveClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        AppLogger.verbose("UserRingBoxListPanel", "give cailing");
        // Reads from the panel's ringList at the selected position. When no ring is there, no
        // activity starts and nothing is reported.
        RingData ringData = adapter.panel.ringList.getRing(adapter.panel.selectedPosition);
        if (ringData != null) {
            Intent intent = new Intent(adapter.panel.context, GiveCailingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ringdata", ringData);
            intent.putExtras(bundle);
            intent.putExtra("listid", "cailingmanage");
            adapter.panel.context.startActivity(intent);

            // The rid string is fetched again from the list and parsed. If it is not a number, the
            // stack trace is printed and rid 0 is reported instead.
            int rid = 0;
            try {
                rid = Integer.valueOf(adapter.panel.ringList.getRing(adapter.panel.selectedPosition).rid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The report is sent whether or not rid parsed, because the NumberFormatException is
            // caught above.
            NetUtils.reportRingAction(rid, 7, "cailingmanage");
        }
    }
}
