/*
 * Posted to the gift dialog's handler to close its spinner; clearing the field lets the next show
 * build a fresh one, and a repeat run does nothing.
 */
package com.soldaren.ringtone.activity.cailing;

/**
 * 隐藏正在加载的进度
 */
class DismissDialogProgressRunnable implements Runnable {
    private final GiveCailingDialog dialog;

    DismissDialogProgressRunnable(GiveCailingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.progressDialog != null) {
            dialog.progressDialog.dismiss();
            dialog.progressDialog = null;
        }
    }
}
