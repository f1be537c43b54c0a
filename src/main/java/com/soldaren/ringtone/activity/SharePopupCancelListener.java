/*
 * Closes the share dialog when its cancel button is clicked; the instance cached in
 * SharePopupDialog is kept.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SharePopupCancelListener implements View.OnClickListener {
    final SharePopupDialog dialog;

    SharePopupCancelListener(SharePopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
