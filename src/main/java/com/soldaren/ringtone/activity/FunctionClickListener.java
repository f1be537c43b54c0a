package com.soldaren.ringtone.activity;

import android.view.View;

class FunctionClickListener implements View.OnClickListener {
	
	final MoreOptionsController activity;

	FunctionClickListener(MoreOptionsController activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.submitFeedback();
	}
}
