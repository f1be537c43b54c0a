/*
 * The status callback registered with the share configuration in the ShareManager constructor;
 * both methods have empty bodies, so the events it receives cause no action.
 */
package com.soldaren.ringtone.util;

import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareStatusListener implements SocializeListeners.MulStatusListener {
	final ShareManager shareManager;

	ShareStatusListener(ShareManager manager) {
		shareManager = manager;
	}
	
	@Override
	public void onComplete(com.umeng.socialize.bean.MultiStatus status, int code,
			com.umeng.socialize.bean.SocializeEntity entity) {
	}

	@Override
	public void onStart() {
	}
}
