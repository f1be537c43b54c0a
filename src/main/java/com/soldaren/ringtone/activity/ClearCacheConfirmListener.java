/*
 * Confirm-button handler that posts code 200 to the controller's handler instead of clearing
 * directly, so clearCache runs on that handler's thread.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	final MoreOptionsController controller;

	ClearCacheConfirmListener(MoreOptionsController controller) {
		this.controller = controller;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   		controller.handler.sendEmptyMessage(200);
   }
}
