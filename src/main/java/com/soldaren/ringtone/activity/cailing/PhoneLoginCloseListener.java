package com.soldaren.ringtone.activity.cailing;

import android.view.View;

/**
 * Close button handler. Dismissing also triggers the observer cleanup in DialogDismissListener.
 */
class PhoneLoginCloseListener implements View.OnClickListener {
    final PhoneNoLoginAuthDialog dialog;

    PhoneLoginCloseListener(PhoneNoLoginAuthDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
