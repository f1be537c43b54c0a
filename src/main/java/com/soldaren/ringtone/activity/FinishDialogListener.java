/*
 * Finishes the activity when any button wired to this listener is pressed.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	final RingToneDuoduoActivity activity;
	FinishDialogListener(RingToneDuoduoActivity a) {activity = a;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
