/*
 * Runs on the list view's handler to dismiss the init progress dialog and null the field, so the
 * next show creates a new one.
 */
package com.soldaren.ringtone.activity;

class DismissInitDialogTask implements Runnable {
	final RingListView ringListView;

	DismissInitDialogTask(RingListView ringListView)
	{
		this.ringListView = ringListView;
	}
	
	@Override
	public void run() {
		if (ringListView.progressDialog != null) {
			ringListView.progressDialog.dismiss();
			ringListView.progressDialog = null;
		}
	}

}
