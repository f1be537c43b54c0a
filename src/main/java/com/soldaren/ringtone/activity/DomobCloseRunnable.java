/*
 * When run, reports a "close" action through NetUtils; run() never reads the AdContainerCallback
 * owner.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

class DomobCloseRunnable implements Runnable {
	final DuoduoAdContainer.AdContainerCallback owner;
	
	DomobCloseRunnable(DuoduoAdContainer.AdContainerCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		NetUtils.reportAdAction("close");
	}

}
