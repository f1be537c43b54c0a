/*
 * Builds and shows a non-cancelable progress dialog with the given message on the panel's context.
 * It does so only when none is stored, so repeated calls keep the first dialog and its message.
 */
package com.soldaren.ringtone.activity;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {
	final UserRingBoxListPanel panel;
	final String message;
	ShowProgressRunnable(UserRingBoxListPanel panel, String message) {
		this.panel = panel;
		this.message = message;
	}
	@Override
	public void run() {
		if (panel.progressDialog == null) {
			panel.progressDialog = new ProgressDialog(panel.context);
			panel.progressDialog.setMessage(message);
			panel.progressDialog.setIndeterminate(false);
			panel.progressDialog.setCancelable(false);
			panel.progressDialog.show();
		}
	}
}
