/*
 * Handles the cancel button of the purchase confirmation opened by
 * SetRingDialog.showConfirmDialog. It unchecks the dialog's second-to-last action item, refreshes
 * the list so the checkbox follows that flag, and closes the prompt.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final SetRingDialog dialog;

    ConfirmNegativeListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.actionItems.get(this.dialog.actionItems.size() - 2).checked = false;
        this.dialog.actionAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
