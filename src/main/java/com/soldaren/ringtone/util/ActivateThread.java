/*
 * Sends an activation message on a background thread and, only when the request succeeds, records
 * the app as activated.
 */
package com.soldaren.ringtone.util;

/**
 * 向服务器发送激活信息的线程
 */
class ActivateThread extends Thread {
	final ClientLogger owner;
	final String message;

	ActivateThread(ClientLogger owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {

		if (NetUtils.sendRequest(message)) {
			owner.markActivated();
		}
	}
}
