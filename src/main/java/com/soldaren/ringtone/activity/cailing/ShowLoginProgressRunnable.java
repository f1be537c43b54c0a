/*
 * Shows a non-cancelable progress dialog with the given message for the login dialog, but only
 * when none exists, so repeated showProgress calls before a dismiss leave one spinner with the
 * first message.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.ProgressDialog;

class ShowLoginProgressRunnable implements Runnable {
    final PhoneNoLoginAuthDialog dialog;
    final String message;

    ShowLoginProgressRunnable(PhoneNoLoginAuthDialog dialog, String message) {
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
