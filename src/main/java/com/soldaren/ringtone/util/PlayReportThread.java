/*
 * Sends one play report message on a background thread and ignores the request result.
 */
package com.soldaren.ringtone.util;

/**
 * 向服务器发送播放信息的线程
 */
class PlayReportThread extends Thread {
	final ClientLogger owner;
	final String message;

	PlayReportThread(ClientLogger owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		NetUtils.sendRequest(message);
	}
}
