package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final BgMessageHandler handler;

	RetryDialogListener(BgMessageHandler handler) {
		this.handler = handler;
	}
	
    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    	handler.controller.handler.sendEmptyMessage(203);
   }
}
