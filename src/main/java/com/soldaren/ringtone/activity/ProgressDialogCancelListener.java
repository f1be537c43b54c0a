/*
 * Cancel button handler for the dialog built by ProgressDialogTask. It reaches the settings view
 * through the task and dismisses the dialog stored there.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ProgressDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    final ProgressDialogTask task;

    ProgressDialogCancelListener(ProgressDialogTask progressTask) {
        task = progressTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.settingView.progressDialog.dismiss();
    }
}
