/*
 * Dialog button listener built with a receiver and an APK path. The path is fixed at construction,
 * so one listener installs the same file on every click.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity.InstallApkReceiver;
import com.soldaren.ringtone.util.AppInfoUtils;

class InstallApkDialogListener implements DialogInterface.OnClickListener {
	final InstallApkReceiver receiver;
	final String path;
	InstallApkDialogListener(InstallApkReceiver r, String filePath) {
		this.receiver = r;
		this.path = filePath;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Starts installing the file at path, then dismisses the dialog.
		AppInfoUtils.installApk(path);
		dialog.dismiss();
	}
}
