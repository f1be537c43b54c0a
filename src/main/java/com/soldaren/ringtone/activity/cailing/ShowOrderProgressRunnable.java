/*
 * Shows a non-cancelable progress dialog with the given message for the order dialog only when
 * none exists, so a second showProgress before dismissProgress keeps the first spinner and its
 * text.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.ProgressDialog;

class ShowOrderProgressRunnable implements Runnable {
    final BuyCailingDialog dialog;
    final String message;

    ShowOrderProgressRunnable(BuyCailingDialog dialog, String message) {
        this.dialog = dialog;
        this.message = message;
    }

    public void run() {
        if (this.dialog.progressDialog == null) {
            this.dialog.progressDialog = new ProgressDialog(this.dialog.context);
            this.dialog.progressDialog.setMessage(this.message);
            this.dialog.progressDialog.setIndeterminate(false);
            this.dialog.progressDialog.setCancelable(false);
            this.dialog.progressDialog.show();
        }
    }
}
