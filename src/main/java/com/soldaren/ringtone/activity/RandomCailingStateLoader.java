/*
 * Background task that fetches the random ringback switch state from the network. A non-null reply
 * is read as text, with "1" meaning on. The value is cached in preferences, the switch is made
 * visible, and message 4 asks the view's handler to redraw. A null reply changes nothing.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

class RandomCailingStateLoader implements Runnable {
    final RingSettingView settingView;

    RandomCailingStateLoader(RingSettingView ringSettingView) {
        settingView = ringSettingView;
    }

    @Override
    public void run() {
        byte[] resByte = NetUtils.getRandomCailingState();
        if (resByte != null) {
            String on = new String(resByte);
            settingView.randomCailingOn = on.equals("1");
            PrefsHelper.putString(settingView.activity, "pref_random_cailing_switch", on);
            settingView.showCailingSwitch = true;
            settingView.handler.sendEmptyMessage(4);
            AppLogger.verbose("UserRingSettingView", "random cailing state:" + on);
        }
    }
}
