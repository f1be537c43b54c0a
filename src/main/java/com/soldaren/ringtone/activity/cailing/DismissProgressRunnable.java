/*
 * Closes the activity's spinner if one is open and clears the field so a later
 * ShowProgressRunnable builds a new one; a repeat run does nothing.
 */
package com.soldaren.ringtone.activity.cailing;

/**
 * 隐藏正在加载的进度
 */
class DismissProgressRunnable implements Runnable {
    private final GiveCailingActivity activity;

    DismissProgressRunnable(GiveCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
