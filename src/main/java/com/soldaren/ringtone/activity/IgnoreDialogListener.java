/*
 * Dialog button handler with an empty onClick, so pressing that button only closes the dialog and
 * changes nothing else.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
	final MoreOptionsController controller;

	IgnoreDialogListener(MoreOptionsController controller) {
		this.controller = controller;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   }
}
