package com.soldaren.ringtone.service;

import com.soldaren.ringtone.util.NetUtils;

/**
 * Runs NetUtils.requestRandomCailing on whatever thread executes this.
 */
class PushWorkerRunnable implements Runnable {
    final PushService.CallStateListener worker;

    PushWorkerRunnable(PushService.CallStateListener listener) {
        worker = listener;
    }

    @Override
    public void run() {
        NetUtils.requestRandomCailing();
    }
}
