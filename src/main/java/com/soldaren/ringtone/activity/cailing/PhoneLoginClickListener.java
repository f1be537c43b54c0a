package com.soldaren.ringtone.activity.cailing;

import android.view.View;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

/**
 * Validates the number and code, then submits them to the SDK login call.
 */
class PhoneLoginClickListener implements View.OnClickListener {
    final PhoneNoLoginAuthDialog dialog;

    PhoneLoginClickListener(PhoneNoLoginAuthDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        String phoneNo = dialog.phoneEdit.getText().toString();
        String code = dialog.codeEdit.getText().toString();
        // The number is checked first, so only one field gets an error per tap.
        if (phoneNo == null || !AppInfoUtils.isValidPhoneNumber(phoneNo)) {
            dialog.phoneEdit.setError("请输入正确的手机号");
        } else if (code == null || code.length() != 6) {
            dialog.codeEdit.setError("请输入正确的验证码");
        } else {
            // Progress is shown before the call, and LoginVerifyCallback hides it on either
            // outcome.
            dialog.showProgress("请稍候...");
            ChinaMobileSdk.peekInstance().smsLoginAuth(phoneNo, code, new LoginVerifyCallback(this));
        }
    }
}
