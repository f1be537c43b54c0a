/*
 * Handles the set-default reply, and both outcomes close the progress dialog first. Success
 * promotes lastRingId to defaultRingId, asks the panel's handler to redraw the list, shows a toast
 * and notifies RingSetter with type 16. Failure shows a toast with an error text.
 */
package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class SetDefaultResultCallback extends CailingCallback {
    final SetDefaultClickListener listener;
    SetDefaultResultCallback(SetDefaultClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        listener.adapter.panel.dismissProgress();
        listener.adapter.panel.defaultRingId = listener.adapter.panel.lastRingId;
        listener.adapter.panel.handler.sendEmptyMessage(UserRingBoxListPanel.MSG_REFRESH_LIST);
        Toast.makeText(listener.adapter.panel.context, "已设置为默认彩铃", Toast.LENGTH_LONG).show();
        // In RingSettingView's handler, a mask with bit 16 starts a new cailing query.
        RingSetter.peekInstance().notifyTypeOnly(16);
    }
    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        listener.adapter.panel.dismissProgress();
        String errMsg = "对不起，彩铃设置失败。";
        // A null response keeps the fixed fallback text; otherwise the response's own message is
        // shown.
        if (response != null) {
            errMsg = response.getResMsg();
        }
        Toast.makeText(listener.adapter.panel.context, errMsg, Toast.LENGTH_LONG).show();
    }
}
