package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class RingBoxDeleteClickListener implements View.OnClickListener {
    final UserRingBoxListPanel.RingBoxAdapter holder;

    RingBoxDeleteClickListener(UserRingBoxListPanel.RingBoxAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AppLogger.verbose("UserRingBoxListPanel", "delete cailing");
        // DeleteResultCallback dismisses this progress dialog on both success and failure.
        holder.panel.showProgress("正在删除...");
        RingData ringData = holder.ringList.getRing(holder.panel.selectedPosition);
        ChinaMobileSdk cmSdk = ChinaMobileSdk.getInstance(AppInfoUtils.getContext());
        // The ring's cailingId, not its position, identifies it to the SDK request.
        cmSdk.deleteUserRing(ringData.cailingId, new DeleteResultCallback(this));
    }
}
