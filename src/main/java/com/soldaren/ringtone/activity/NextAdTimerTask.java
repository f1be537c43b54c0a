/*
 * Timer task that posts next-ad (1104) to the container's handler, and posts nothing while that
 * handler is null.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

class NextAdTimerTask extends TimerTask {
	final DuoduoAdContainer container;
	
	NextAdTimerTask(DuoduoAdContainer container) {
		this.container = container;
	}
	
	@Override
	public void run() {
		if (null != container.handler) {
			// 1104: show next ad
			container.handler.sendEmptyMessage(1104);
		}
	}
}
