/*
 * Fires on the timer's thread and posts message 333, so the switch to the next ad runs on the ad
 * view's handler.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {
    final DuoduoAdView adView;

    AdRefreshTask(DuoduoAdView adView) {
        this.adView = adView;
    }
    @Override
    public void run() {
        adView.handler.sendMessage(adView.handler.obtainMessage(333));
    }
}
