/*
 * Scheduled by AdMessageHandler when no source was available. It posts 1104 so pickNextSource runs
 * again, unless the container's handler is null.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

class RetryAdTimerTask extends TimerTask {
	final AdMessageHandler owner;
	
	RetryAdTimerTask(AdMessageHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.container.handler != null) {
			// 1104: show next ad
			owner.container.handler.sendEmptyMessage(1104);
		}
	}
}
