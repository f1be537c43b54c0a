/*
 * Handles the gift button of GiveCailingDialog: it reads the typed phone number and, if
 * AppInfoUtils accepts it, shows a spinner and asks ChinaMobileSdk to order the ring for that
 * number, with GiftDialogCallback taking the result; otherwise it shows a toast.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class GiftClickListener implements View.OnClickListener {
    final GiveCailingDialog dialog;

    GiftClickListener(GiveCailingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // 获取电话号码，校验
        final String phone = dialog.phoneInput.getText().toString();
        if (AppInfoUtils.isValidPhoneNumber(phone)) {
            // 给对方赠送该彩铃
            dialog.showLoading("请稍候...");
            ChinaMobileSdk.getInstance(dialog.context).orderRingToMdn(phone, dialog.ring.cailingId, new GiftDialogCallback(this));
        } else {
            // 提示用户电话号码不正确
            Toast.makeText(dialog.context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
        }
    }
}
