/*
 * Dialog button handler whose onClick is empty, so choosing that button only closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
	final MoreOptionsController controller;

	NoopDialogListener(MoreOptionsController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
    }
}
