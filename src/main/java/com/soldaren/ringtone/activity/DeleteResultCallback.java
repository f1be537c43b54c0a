/*
 * Receives the result of the delete request that RingBoxDeleteClickListener starts, and reaches
 * the panel through that listener's adapter. On success it marks the cailing library for a reload
 * in prefs and replaces the panel's list with a new cailing_lib loader. On failure it only
 * reports, through an alert.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class DeleteResultCallback extends CailingCallback {
    final RingBoxDeleteClickListener listener;
    DeleteResultCallback(RingBoxDeleteClickListener listener) {
        this.listener = listener;
    }
    /**
     * Both outcomes first dismiss the progress dialog from RingBoxDeleteClickListener, then show a
     * one-button alert on the panel's context.
     */
    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        listener.adapter.panel.dismissProgress();
        AppLogger.verbose("UserRingBoxListPanel", "删除铃声成功，设置需要获取铃音库标识true");
        // Writing 1 under NeedUpdateCaiLingLib marks the cailing library as needing a fresh fetch,
        // as the log line above states. The write happens before the list is swapped.
        PrefsHelper.putInt(listener.adapter.panel.context, "NeedUpdateCaiLingLib", 1);
        listener.adapter.panel.setRingList(new RingListLoader(RingListLoader.SourceType.cailing_lib, "", false, ""));
        new AlertDialog.Builder(listener.adapter.panel.context)
                .setTitle("")
                .setMessage("删除成功")
                .setPositiveButton("确认", null)
                .show();
    }
    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        // Failure leaves both prefs and the list untouched, and the response is never read.
        listener.adapter.panel.dismissProgress();
        new AlertDialog.Builder(listener.adapter.panel.context)
                .setTitle("")
                .setMessage("操作失败，请稍后再试")
                .setPositiveButton("确认", null)
                .show();
    }
}
