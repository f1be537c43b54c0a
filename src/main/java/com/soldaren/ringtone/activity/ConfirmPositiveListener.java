/*
 * Confirm button of the purchase prompt. It marks SetRingDialog's second-to-last action item
 * checked, notifies the adapter so getView redraws that checkbox from the flag, and closes the
 * prompt.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ConfirmPositiveListener implements DialogInterface.OnClickListener {

    final SetRingDialog dialog;

    ConfirmPositiveListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.actionItems.get(dialog.actionItems.size() - 2).checked = true;
        dialog.actionAdapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
