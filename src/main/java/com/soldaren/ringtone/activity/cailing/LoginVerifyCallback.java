/*
 * Finishes the SMS login started by PhoneLoginClickListener. Both outcomes close the spinner, send
 * a message to the dialog's handler and dismiss the dialog, and dismissing also unregisters the
 * SMS observer.
 */
package com.soldaren.ringtone.activity.cailing;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class LoginVerifyCallback extends CailingCallback {
    final PhoneLoginClickListener listener;

    LoginVerifyCallback(PhoneLoginClickListener listener) {
        this.listener = listener;
    }

    public void onSuccess(ChinaMobileSdk.BaseResponse baseResponse) {
        super.onSuccess(baseResponse);
        this.listener.dialog.dismissProgress();
        this.listener.dialog.showToast("初始化成功");
        // Whoever owns the handler tells the outcomes apart by message code: 2 follows success and
        // 3 follows failure.
        this.listener.dialog.handler.sendEmptyMessage(2);
        this.listener.dialog.dismiss();
    }

    public void onFailure(ChinaMobileSdk.BaseResponse baseResponse) {
        super.onFailure(baseResponse);
        this.listener.dialog.dismissProgress();
        this.listener.dialog.handler.sendEmptyMessage(3);
        this.listener.dialog.dismiss();
    }
}
