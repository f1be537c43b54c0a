/*
 * Shows a long toast with a fixed message against the login dialog's context; showToast posts it
 * through the dialog's handler.
 */
package com.soldaren.ringtone.activity.cailing;

import android.widget.Toast;

class LoginToastRunnable implements Runnable {
    final PhoneNoLoginAuthDialog dialog;
    final String message;

    LoginToastRunnable(PhoneNoLoginAuthDialog dialog, String message) {
        this.dialog = dialog;
        this.message = message;
    }

    public void run() {
        Toast.makeText(this.dialog.context, this.message, Toast.LENGTH_LONG).show();
    }
}
