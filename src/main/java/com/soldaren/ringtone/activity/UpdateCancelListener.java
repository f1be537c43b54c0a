/*
 * Dialog button listener that stores the activity but acts on nothing. On an AlertDialog button,
 * the dialog is still dismissed after the call.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnClickListener {
	final RingToneDuoduoActivity activity;
	UpdateCancelListener(RingToneDuoduoActivity a) {activity = a;}
	/**
	 * Empty on purpose, so the button has a listener but takes no action.
	 */
	@Override
    public void onClick(DialogInterface dialog, int which) {
		}
}
