package com.soldaren.ringtone.activity;

class DismissProgressDialogTask implements Runnable {
    final RingSettingView activity;

    DismissProgressDialogTask(RingSettingView ringSettingView) {
        activity = ringSettingView;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
