/*
 * Closes the login dialog's progress spinner if one is showing, and clears the field so the next
 * ShowLoginProgressRunnable builds a fresh one.
 */
package com.soldaren.ringtone.activity.cailing;

class DismissLoginProgressRunnable implements Runnable {
    final PhoneNoLoginAuthDialog dialog;

    DismissLoginProgressRunnable(PhoneNoLoginAuthDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        if (this.dialog.progressDialog != null) {
            this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
    }
}
