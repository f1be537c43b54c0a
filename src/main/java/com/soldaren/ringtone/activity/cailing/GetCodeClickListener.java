/*
 * Requests an SMS verification code for the number typed into the login dialog. An invalid number
 * gets a long toast and no request. Otherwise a spinner is shown and getValidateCode runs with a
 * GetCodeCallback that closes the spinner.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class GetCodeClickListener implements View.OnClickListener {
    final PhoneNoLoginAuthDialog dialog;

    GetCodeClickListener(PhoneNoLoginAuthDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        String phoneNo = this.dialog.phoneEdit.getText().toString();
        if (phoneNo == null || !AppInfoUtils.isValidPhoneNumber(this.dialog.phoneEdit.getText().toString())) {
            Toast.makeText(this.dialog.context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        this.dialog.showProgress("请稍候...");
        ChinaMobileSdk.peekInstance().getValidateCode(phoneNo, new GetCodeCallback(this));
    }
}
