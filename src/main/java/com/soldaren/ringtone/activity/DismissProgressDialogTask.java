/*
 * Runnable that closes the settings view's progress dialog if one exists and nulls the field, so
 * ProgressDialogTask builds a fresh one next time.
 */
package com.soldaren.ringtone.activity;

class DismissProgressDialogTask implements Runnable {
    final RingSettingView settingView;

    DismissProgressDialogTask(RingSettingView ringSettingView) {
        settingView = ringSettingView;
    }

    @Override
    public void run() {
        if (settingView.progressDialog != null) {
            settingView.progressDialog.dismiss();
            settingView.progressDialog = null;
        }
    }
}
