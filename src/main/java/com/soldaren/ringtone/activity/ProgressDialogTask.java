package com.soldaren.ringtone.activity;

import android.app.ProgressDialog;

class ProgressDialogTask implements Runnable {
    final RingSettingView activity;

    ProgressDialogTask(RingSettingView ringSettingView) {
        activity = ringSettingView;
    }

    @Override
    public void run() {
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(this.activity.activity);
            activity.progressDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如有警告，请选择允许。");
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCancelable(true);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.setButton("取消", new ProgressDialogCancelListener(this));
            activity.progressDialog.show();
        }
    }
}
