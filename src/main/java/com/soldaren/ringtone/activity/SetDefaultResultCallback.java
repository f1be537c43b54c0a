package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class SetDefaultResultCallback extends CailingCallback {
    final SetDefaultClickListener parent;
    SetDefaultResultCallback(SetDefaultClickListener parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        parent.adapter.panel.dismissProgress();
        // The default changes only on success; a failure keeps the previous defaultRingId.
        parent.adapter.panel.defaultRingId = parent.adapter.panel.lastRingId;
        parent.adapter.panel.handler.sendEmptyMessage(1113);
        Toast.makeText(parent.adapter.panel.context, "已设置为默认彩铃", Toast.LENGTH_LONG).show();
        // 16 is the code that RingSettingView's handler answers by querying the cailing again.
        RingSetter.peekInstance().notifyTypeOnly(16);
    }
    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        parent.adapter.panel.dismissProgress();
        String errMsg = "对不起，彩铃设置失败。";
        // The server's message replaces the fixed text whenever a response object exists.
        if (response != null) {
            errMsg = response.getResMsg();
        }
        Toast.makeText(parent.adapter.panel.context, errMsg, Toast.LENGTH_LONG).show();
    }
}
