package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity.InstallApkReceiver;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final InstallApkReceiver outer;
	DismissDialogListener(InstallApkReceiver r) {this.outer = r;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses the dialog and takes no other action.
		dialog.dismiss();
	}
}
