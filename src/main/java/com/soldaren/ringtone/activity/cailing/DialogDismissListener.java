/*
 * Unregisters the login dialog's SMS observer whenever PhoneNoLoginAuthDialog is dismissed, by any
 * path, so the observer registered in onCreate stops writing into the code field; a null context
 * skips the unregister.
 */
package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.kernel.AppLogger;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final PhoneNoLoginAuthDialog dialog;

    DialogDismissListener(PhoneNoLoginAuthDialog dialog) {
        this.dialog = dialog;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        AppLogger.verbose("PhoneNoLoginAuthActivity", "dialog dismiss, unregister sms observer");
        if (dialog.context != null) {
            dialog.context.getContentResolver().unregisterContentObserver(dialog.smsObserver);
        }
    }
}
