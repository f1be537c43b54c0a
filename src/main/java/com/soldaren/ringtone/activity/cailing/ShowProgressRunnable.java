/*
 * Creates and shows a non-cancelable spinner owned by GiveCailingActivity itself. If a spinner is
 * already showing, it is kept and this message is dropped; DismissProgressRunnable clears the
 * field so the next run builds a new one.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.ProgressDialog;

/**
 * 显示加载的进度
 */
class ShowProgressRunnable implements Runnable {
    private final GiveCailingActivity activity;
    private final String message;

    ShowProgressRunnable(GiveCailingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setMessage(message);
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
        }
    }
}
