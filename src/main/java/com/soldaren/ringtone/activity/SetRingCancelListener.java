/*
 * Closes the SetRingDialog when its cancel button is clicked, without setting any ring.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SetRingCancelListener implements View.OnClickListener {

    final SetRingDialog dialog;

    SetRingCancelListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
