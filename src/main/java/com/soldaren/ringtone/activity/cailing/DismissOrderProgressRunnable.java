/*
 * Closes the order dialog's progress spinner if present and nulls the field, so the next
 * ShowOrderProgressRunnable run creates a new one.
 */
package com.soldaren.ringtone.activity.cailing;

class DismissOrderProgressRunnable implements Runnable {
    final BuyCailingDialog dialog;

    DismissOrderProgressRunnable(BuyCailingDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        if (this.dialog.progressDialog != null) {
            this.dialog.progressDialog.dismiss();
            this.dialog.progressDialog = null;
        }
    }
}
