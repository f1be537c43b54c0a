/*
 * Timer task built with a RingSettingView. Each run reads the view's activity and handler fields
 * at that moment, so clearing activity is enough to stop later runs from posting.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, so it only sends message 1 and SDK init happens on the handler's
 * thread. Nothing is sent once activity is null.
 */
class RingSettingSdkInitTimerTask extends TimerTask {
    final RingSettingView ringView;
    RingSettingSdkInitTimerTask(RingSettingView ringView) {
        this.ringView = ringView;
    }
    @Override
    public void run() {
        // 通知界面开始初始化移动sdk
        if (ringView.activity != null)
            ringView.handler.sendEmptyMessage(1);
    }
}
