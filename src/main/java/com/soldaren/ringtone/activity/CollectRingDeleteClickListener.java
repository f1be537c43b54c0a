/*
 * Handles the delete button of a collected ring row by asking for confirmation. The delete itself
 * is left to adapter.deleteConfirmListener, which reads the adapter's selection when the dialog is
 * answered. The selection is checked only when the dialog opens, not when it is confirmed.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.view.View;

import com.soldaren.videoringtone.R;

class CollectRingDeleteClickListener implements
        View.OnClickListener {

    final CollectRingListAdapter adapter;

    CollectRingDeleteClickListener(CollectRingListAdapter anAdapter) {
        adapter = anAdapter;
    }

    @Override
    public void onClick(View v) {
        // Shows the confirm dialog only for a selection within 0 to getRingCount() - 1.
        if (adapter.selectedPosition >= 0
                && adapter.selectedPosition < adapter.ringManager.getRingCount()) {
            // The same listener serves both buttons. It ignores everything but the positive one.
            new AlertDialog.Builder(adapter.activity)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.delete_ring_confirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok,
                            adapter.deleteConfirmListener)
                    .setNegativeButton(R.string.cancel,
                            adapter.deleteConfirmListener).show();
        }
    }
}
