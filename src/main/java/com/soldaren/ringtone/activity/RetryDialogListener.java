/*
 * Retry button of the submit-failure dialog. It posts 203 through the controller's handler, which
 * then calls submitFeedback again.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final BgMessageHandler handler;

	RetryDialogListener(BgMessageHandler handler) {
		this.handler = handler;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	handler.controller.handler.sendEmptyMessage(203);
   }
}
