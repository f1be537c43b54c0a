/*
 * Uploads one log message on its own thread by passing it to NetUtils.uploadLog with the "pushlog"
 * label.
 */
package com.soldaren.ringtone.service;

import com.soldaren.ringtone.util.NetUtils;

final class LogPushThread extends Thread {
    final String message;

    LogPushThread(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        NetUtils.uploadLog(message, "pushlog");
    }
}
