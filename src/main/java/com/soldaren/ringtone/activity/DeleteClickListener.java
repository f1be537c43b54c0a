/*
 * Handles the delete button of the selected made ring. A ring currently set as the phone or
 * notification ring gets only an informational dialog with an OK button. Any other ring gets a
 * confirmation dialog whose two buttons share the adapter's DeleteConfirmListener.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.view.View;

import com.soldaren.videoringtone.R;

 class DeleteClickListener implements View.OnClickListener {
        final MyRingMakeAdapter adapter;

        DeleteClickListener(MyRingMakeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens while no row is selected (selectedPosition -1).
            if (adapter.selectedPosition >= 0) {
                // Both selections are compared with the row index; the alarm selection is not
                // checked, so a ring used only as alarm reaches the confirmation dialog.
                boolean phoneSelected = (adapter.dataManager.getPhoneSel() == adapter.selectedPosition),
                        notificationSelected = (adapter.dataManager.getNotificationSel() == adapter.selectedPosition);            
                if (phoneSelected || notificationSelected) {
                    new AlertDialog.Builder(adapter.activity)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.delete_ring_hint)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(R.string.ok, new DialogDismissListener(this))
                        .show();
                } else {
                    new AlertDialog.Builder(adapter.activity)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.delete_ring_confirm)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, adapter.deleteConfirmListener)
                        .setNegativeButton(R.string.cancel, adapter.deleteConfirmListener)
                        .show();
                }
            }
        }

        
    }
