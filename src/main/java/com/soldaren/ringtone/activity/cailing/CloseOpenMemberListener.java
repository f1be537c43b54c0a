/*
 * Dismisses the member-opening dialog when its close button is tapped; OpenMemberDialog attaches
 * it in onCreate.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

class CloseOpenMemberListener implements View.OnClickListener {
    private final OpenMemberDialog dialog;

    CloseOpenMemberListener(OpenMemberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
