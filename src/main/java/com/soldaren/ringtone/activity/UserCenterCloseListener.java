/*
 * Close-button listener that just finishes the UserCenterActivity it was given.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class UserCenterCloseListener implements View.OnClickListener {

	final UserCenterActivity activity;
	UserCenterCloseListener(UserCenterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
