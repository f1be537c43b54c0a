package com.soldaren.ringtone.activity;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

class SubmitAdviceThread extends Thread {
	final MoreOptionsController activity;
	final String advice;
    final String contact;

    SubmitAdviceThread(MoreOptionsController activity, String sug, String contact) {
        this.activity = activity;
        this.advice = sug;
        this.contact = contact;
    }
    
    @Override
    public void run(){
		// 201: 提交成功, 202: 提交失败
		if (NetUtils.postAdvice(advice, contact)) {
			AppLogger.verbose(MoreOptionsController.TAG, "submit advice Success");
			Message msg = activity.handler.obtainMessage(201);
			activity.handler.sendMessage(msg);
		}else {
			AppLogger.verbose(MoreOptionsController.TAG, "submit advice failed");
			Message msg = activity.handler.obtainMessage(202);
			activity.handler.sendMessage(msg);
		}
    }
}
