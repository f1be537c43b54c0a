/*
 * Closes the panel's progress dialog if one is open and nulls the field, so ShowProgressRunnable
 * will build a fresh one next time.
 */
package com.soldaren.ringtone.activity;

class DismissProgressRunnable implements Runnable {
	final UserRingBoxListPanel panel;
	DismissProgressRunnable(UserRingBoxListPanel panel) {
		this.panel = panel;
	}
	@Override
	public void run() {
		if (panel.progressDialog != null) {
			panel.progressDialog.dismiss();
			panel.progressDialog = null;
		}
	}
}
