/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity.InstallApkReceiver;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final InstallApkReceiver receiver;
	DismissDialogListener(InstallApkReceiver r) {this.receiver = r;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
