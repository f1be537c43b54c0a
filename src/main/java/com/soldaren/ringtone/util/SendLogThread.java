/*
 * Uploads client.log.old, which ClientLogger's constructor has just rotated, by reading it whole
 * into a byte array and sending it as text under "clog". The send date is recorded only on
 * success, so a failed upload is retried on a later start.
 */
package com.soldaren.ringtone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 向服务器发送客户端log的线程
 */
class SendLogThread extends Thread {
	final ClientLogger owner;

	SendLogThread(ClientLogger owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 读取log文件
		File log = new File(ClientLogger.logPath + ".old");
		// read file into bytes[]
		byte[] bytes = new byte[(int) log.length()];
		FileInputStream fis;
		try {
			fis = new FileInputStream(log);
			fis.read(bytes);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (NetUtils.sendLogFile(new String(bytes), "clog")) {
			owner.saveSendLogTime();
		}
	}
}
