/*
 * Reports the result of the verification-code request sent by GetCodeClickListener. Either outcome
 * shows a toast on the login dialog and then closes the spinner that the click opened, using the
 * dialog's handler-posting helpers.
 */
package com.soldaren.ringtone.activity.cailing;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class GetCodeCallback extends CailingCallback {
    final GetCodeClickListener listener;

    GetCodeCallback(GetCodeClickListener listener) {
        this.listener = listener;
    }

    public void onSuccess(ChinaMobileSdk.BaseResponse baseResponse) {
        super.onSuccess(baseResponse);
        this.listener.dialog.showToast("验证码短信已发出，请注意查收");
        this.listener.dialog.dismissProgress();
    }

    public void onFailure(ChinaMobileSdk.BaseResponse baseResponse) {
        super.onFailure(baseResponse);
        this.listener.dialog.showToast("获取短信验证码失败，请重试");
        this.listener.dialog.dismissProgress();
    }
}
