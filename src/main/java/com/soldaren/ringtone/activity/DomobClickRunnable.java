/*
 * When run, reports a "click" action through NetUtils; DomobAdContainerListener.a() runs it on a
 * new thread.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

class DomobClickRunnable implements Runnable {
	final DomobAdContainerListener owner;
	
	DomobClickRunnable(DomobAdContainerListener l) {
		this.owner = l;
	}
	
	@Override
	public void run() {
		NetUtils.reportAdAction("click");
	}

}
