/*
 * Tap handler for the splash ad. It opens WebViewActivity on the ad's url with request code 888.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.view.View;

class SplashAdClickListener implements View.OnClickListener {
	final SplashScreenActivity splashActivity;
	final String url;
	SplashAdClickListener(SplashScreenActivity splashActivity, String url) {
		this.splashActivity = splashActivity;
		this.url = url;
	}
	@Override
	public void onClick(View v) {
		// Set before launching, so SplashTimerTask skips its message 2 and the splash does not
		// move on to the main screen while the page is open.
		splashActivity.adClicked = true;
    	Intent intent = new Intent(splashActivity.context, WebViewActivity.class);
    	intent.putExtra("url", url);
    	splashActivity.context.startActivityForResult(intent, 888);
	}
}
