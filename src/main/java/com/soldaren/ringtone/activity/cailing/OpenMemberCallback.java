/*
 * Receives the result of the request to open the ring service started by OpenMemberClickListener.
 * Either way it first posts the spinner's dismissal to the member dialog's handler, then shows an
 * alert on that dialog's context: a fixed success message, or the server's message on failure.
 * Neither branch dismisses the member dialog.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.AlertDialog;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class OpenMemberCallback extends CailingCallback {
    private final OpenMemberClickListener openMemberClickListener;

    OpenMemberCallback(OpenMemberClickListener openMemberClickListener) {
        this.openMemberClickListener = openMemberClickListener;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        openMemberClickListener.dialog.dismissLoading();
        new AlertDialog.Builder(openMemberClickListener.dialog.context)
                .setTitle("开通彩铃")
                .setMessage("开通彩铃业务成功，您已经可以使用彩铃了，赶快去选一首吧！")
                .setPositiveButton("确认", null)
                .show();
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        openMemberClickListener.dialog.dismissLoading();
        new AlertDialog.Builder(openMemberClickListener.dialog.context)
                .setTitle("开通彩铃").setMessage(response.getResMsg())
                .setPositiveButton("确认", null)
                .show();

    }
}
