/*
 * Negative-button handler for the feedback retry dialog. Its onClick does nothing, so the click
 * only closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final BgMessageHandler handler;

	CancelDialogListener(BgMessageHandler handler) {
		this.handler = handler;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   }
}
