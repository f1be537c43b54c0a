/*
 * Click listener that sends every click to the submitFeedback method of the MoreOptionsController
 * it was built with.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SubmitFeedbackClickListener implements View.OnClickListener {
	
	final MoreOptionsController controller;

	SubmitFeedbackClickListener(MoreOptionsController controller) {
		this.controller = controller;
	}
	
	@Override
	public void onClick(View v) {
		controller.submitFeedback();
	}
}
