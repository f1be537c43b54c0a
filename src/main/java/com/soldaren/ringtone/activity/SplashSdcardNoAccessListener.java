/*
 * OK handler for the storage-not-accessible alert shown for SplashHandler message 4; it finishes
 * the handler's splash activity.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class SplashSdcardNoAccessListener implements android.content.DialogInterface.OnClickListener{
	final SplashHandler handler;
	SplashSdcardNoAccessListener(SplashHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.splashActivity.finish();
	}
}
