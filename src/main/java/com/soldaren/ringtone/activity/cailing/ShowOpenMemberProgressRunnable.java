/*
 * Creates and shows a non-cancelable spinner on the member dialog's context when run through its
 * handler. If a spinner is already showing, it is kept and this message is dropped;
 * DismissOpenMemberProgressRunnable clears the field for the next run.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.ProgressDialog;

/**
 * 显示加载的进度
 */
class ShowOpenMemberProgressRunnable implements Runnable {
    private final OpenMemberDialog dialog;
    private final String message;

    ShowOpenMemberProgressRunnable(OpenMemberDialog dialog, String message) {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void run() {
        if (dialog.progressDialog == null) {
            dialog.progressDialog = new ProgressDialog(dialog.context);
            dialog.progressDialog.setMessage(message);
            dialog.progressDialog.setIndeterminate(false);
            dialog.progressDialog.setCancelable(false);
            dialog.progressDialog.show();
        }
    }
}
