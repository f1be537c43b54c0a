/*
 * Delete button of the ring box list. It shows a progress dialog through the adapter's panel,
 * looks up the ring at the panel's selected position, and asks the ChinaMobileSdk instance to
 * delete it. The DeleteResultCallback it passes receives this listener.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class RingBoxDeleteClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter adapter;

    RingBoxDeleteClickListener(UserRingBoxListPanel.RingBoxAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        AppLogger.verbose("UserRingBoxListPanel", "delete cailing");
        // DeleteResultCallback dismisses this progress dialog on both success and failure.
        adapter.panel.showProgress("正在删除...");
        // selectedPosition is read at click time, so it must still index the ring the user chose.
        RingData ringData = adapter.ringList.getRing(adapter.panel.selectedPosition);
        ChinaMobileSdk cmSdk = ChinaMobileSdk.getInstance(AppInfoUtils.getContext());
        // The ring's cailingId, not its position, identifies it to the SDK request.
        cmSdk.deleteUserRing(ringData.cailingId, new DeleteResultCallback(this));
    }
}
