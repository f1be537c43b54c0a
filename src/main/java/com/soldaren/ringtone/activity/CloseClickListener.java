/*
 * Dismisses the upload dialog when its close button is tapped, without uploading.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final RingUploadDialog dialog;
    CloseClickListener(RingUploadDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
