/*
 * OK handler for the storage-not-found alert shown for SplashHandler message 3; it finishes the
 * handler's splash activity.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class SplashSdcardNotFoundListener implements android.content.DialogInterface.OnClickListener{
	final SplashHandler handler;
	SplashSdcardNotFoundListener(SplashHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.splashActivity.finish();
	}
}
