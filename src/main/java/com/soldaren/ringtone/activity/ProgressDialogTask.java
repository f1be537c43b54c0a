/*
 * Runnable that shows the settings view's progress dialog with a notice about a first-use free
 * SMS. It creates the dialog only when the field is null, so repeated runs never stack dialogs.
 * The dialog can be cancelled by back or its cancel button, but not by touching outside it.
 */
package com.soldaren.ringtone.activity;

import android.app.ProgressDialog;

class ProgressDialogTask implements Runnable {
    final RingSettingView settingView;

    ProgressDialogTask(RingSettingView ringSettingView) {
        settingView = ringSettingView;
    }

    @Override
    public void run() {
        if (settingView.progressDialog == null) {
            settingView.progressDialog = new ProgressDialog(settingView.activity);
            settingView.progressDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如有警告，请选择允许。");
            settingView.progressDialog.setIndeterminate(false);
            settingView.progressDialog.setCancelable(true);
            settingView.progressDialog.setCanceledOnTouchOutside(false);
            settingView.progressDialog.setButton("取消", new ProgressDialogCancelListener(this));
            settingView.progressDialog.show();
        }
    }
}
