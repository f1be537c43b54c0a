/*
 * On each timer tick takes service.timerLock and, when the service handler is non-null, sends it
 * empty message 3100 so the handler checks buffered data.
 */
package com.soldaren.ringtone.player;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final PlayerService service;

    ProgressTimerTask(PlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (service.timerLock) // 定时通知检查缓冲进度
        {
            if (service.handler != null)
            {
                service.handler.sendEmptyMessage(3100);
            }
        }
    }
}
