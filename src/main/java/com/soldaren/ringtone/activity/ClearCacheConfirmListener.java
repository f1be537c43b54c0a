package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final MoreOptionsController activity;

	ClearCacheConfirmListener(MoreOptionsController activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
   		activity.handler.sendEmptyMessage(200);
   }
}
