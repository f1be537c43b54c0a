/*
 * Handles the cancel button of the init progress dialog built by ShowInitDialogTask by dismissing
 * that dialog through the task's list view.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class InitDialogCancelListener implements DialogInterface.OnClickListener {
	final ShowInitDialogTask showTask;

	InitDialogCancelListener(ShowInitDialogTask t){
		this.showTask = t;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		showTask.ringListView.progressDialog.dismiss();
	}

}
