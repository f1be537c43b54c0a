/*
 * Packages one NetUtils request as a Runnable, so it can be given to a thread or executor. The
 * listener passed in is kept in a field.
 */
package com.soldaren.ringtone.service;

import com.soldaren.ringtone.util.NetUtils;

/**
 * Runs NetUtils.requestRandomCailing on whatever thread executes this.
 */
class PushWorkerRunnable implements Runnable {
    final PushService.CallStateListener listener;

    PushWorkerRunnable(PushService.CallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        NetUtils.requestRandomCailing();
    }
}
