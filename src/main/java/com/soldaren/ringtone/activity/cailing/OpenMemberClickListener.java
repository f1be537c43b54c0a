/*
 * Starts the open-service request when the confirm button is tapped: it shows the member dialog's
 * spinner and hands OpenMemberCallback to ChinaMobileSdk for the result.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class OpenMemberClickListener implements View.OnClickListener {
    final OpenMemberDialog dialog;

    OpenMemberClickListener(OpenMemberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.showLoading("请稍候...");
        ChinaMobileSdk.getInstance(dialog.context).openCailing(new OpenMemberCallback(this));
    }
}
