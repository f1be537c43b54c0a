/*
 * Fetches the random ring switch state from the network. When bytes come back, it decodes them
 * with the platform default charset, sets the activity's randomEnabled to true only for the exact
 * string "1", stores the raw string in preferences and sends message 4 to the activity's handler.
 * A null response changes nothing.
 */
package com.soldaren.ringtone.activity.cailing;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;

class RandomCailingSwitchRunnable implements Runnable {
    final CailingManageActivity activity;

    RandomCailingSwitchRunnable(CailingManageActivity activity) {
        this.activity = activity;
    }

    public void run() {
        byte[] randomCailingSwitch = NetUtils.getRandomCailingSwitch();
        if (randomCailingSwitch != null) {
            String switchState = new String(randomCailingSwitch);
            this.activity.randomEnabled = switchState.equals("1");
            PrefsHelper.putString(AppInfoUtils.getContext(), "pref_random_cailing_switch", switchState);
            this.activity.handler.sendEmptyMessage(4);
            AppLogger.verbose(CailingManageActivity.TAG, "random cailing state:"+switchState);
        }
    }
}
