/*
 * Sends the user's advice and contact text through NetUtils on a background thread and reports the
 * result to the controller's handler. Code 201 closes the progress dialog with a success toast.
 * Code 202 closes it and offers a retry dialog whose retry resubmits the feedback.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class SubmitAdviceThread extends Thread {
	final MoreOptionsController controller;
	final String advice;
    final String contact;

    SubmitAdviceThread(MoreOptionsController controller, String advice, String contact) {
        this.controller = controller;
        this.advice = advice;
        this.contact = contact;
    }
    
    @Override
    public void run(){
		// 201: 提交成功, 202: 提交失败
		if (NetUtils.postAdvice(advice, contact)) {
			AppLogger.verbose(MoreOptionsController.TAG, "submit advice Success");
			Message msg = controller.handler.obtainMessage(201);
			controller.handler.sendMessage(msg);
		}else {
			AppLogger.verbose(MoreOptionsController.TAG, "submit advice failed");
			Message msg = controller.handler.obtainMessage(202);
			controller.handler.sendMessage(msg);
		}
    }
}
