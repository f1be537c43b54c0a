/*
 * Does nothing on click, so a button using it only gets the dialog's own behaviour.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class NoopDialogClickListener implements DialogInterface.OnClickListener {
	final RingToneDuoduoActivity activity;
	NoopDialogClickListener(RingToneDuoduoActivity a) {activity = a;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
