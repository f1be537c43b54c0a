/*
 * Runs on the list view's handler to create and show the SDK init progress dialog, storing it in
 * the shared progressDialog field. The null check keeps repeated posts from stacking dialogs;
 * DismissInitDialogTask clears the field so that a later post builds a fresh dialog.
 */
package com.soldaren.ringtone.activity;

import android.app.ProgressDialog;

import com.soldaren.videoringtone.R;

class ShowInitDialogTask implements Runnable {
	final RingListView ringListView;

	ShowInitDialogTask(RingListView ringListView){
		this.ringListView = ringListView;
	}
	
	@Override
	public void run() {
		if (ringListView.progressDialog == null) {
			ringListView.progressDialog = new ProgressDialog(ringListView.activity);
			ringListView.progressDialog.setMessage(ringListView.activity.getResources().getString(
					R.string.sdk_init_hint));
			ringListView.progressDialog.setIndeterminate(false);
			ringListView.progressDialog.setCancelable(true);
			ringListView.progressDialog.setCanceledOnTouchOutside(false);
			ringListView.progressDialog.setButton(ringListView.activity.getResources().getString(
					R.string.cancel), new InitDialogCancelListener(this)
					);
			ringListView.progressDialog.show();
		}
	}

}
