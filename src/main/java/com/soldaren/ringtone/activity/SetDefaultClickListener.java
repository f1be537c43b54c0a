/*
 * Makes the ring at the selected position in the adapter's list the default cailing through
 * ChinaMobileSdk.setDefaultRing. A progress dialog stays up until SetDefaultResultCallback handles
 * the reply.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class SetDefaultClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    SetDefaultClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        AppLogger.verbose("UserRingBoxListPanel", "set default cailing");
        RingData ringData = adapter.ringList.getRing(adapter.panel.selectedPosition);
        // When no ring is at the position, no dialog is shown and no request is sent.
        if (ringData != null) {
            // The progress dialog is dismissed by SetDefaultResultCallback.
            adapter.panel.showProgress("正在设置...");
            // lastRingId keeps the requested id for the callback, which copies it into
            // defaultRingId on success. A second click before the reply overwrites it.
            adapter.panel.lastRingId = ringData.cailingId;
            ChinaMobileSdk cmSdk = ChinaMobileSdk.getInstance(AppInfoUtils.getContext());
            cmSdk.setDefaultRing(ringData.cailingId, new SetDefaultResultCallback(this));
        }
    }
}
