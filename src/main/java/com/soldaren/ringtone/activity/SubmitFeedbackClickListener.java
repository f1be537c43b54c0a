package com.soldaren.ringtone.activity;

import android.view.View;

class SubmitFeedbackClickListener implements View.OnClickListener {
	
	final MoreOptionsController activity;

	SubmitFeedbackClickListener(MoreOptionsController activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.submitFeedback();
	}
}
