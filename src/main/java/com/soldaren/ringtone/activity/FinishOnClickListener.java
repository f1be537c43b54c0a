/*
 * Click listener that closes the AboutActivity it was built with by calling finish().
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	FinishOnClickListener(AboutActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
        activity.finish();
	}
}
