/*
 * Runnable that sends the chosen random-ringback on or off value through NetUtils.
 * RandomCailingSwitchListener starts it on a new thread, keeping the network call off the UI
 * thread.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

class RandomCailingStateWriter implements Runnable {
    final RandomCailingSwitchListener listener;
    final boolean enabled;

    RandomCailingStateWriter(RandomCailingSwitchListener randomCailingSwitchListener, boolean isChecked) {
        listener = randomCailingSwitchListener;
        enabled = isChecked;
    }

    @Override
    public void run() {
        NetUtils.setRandomCailingEnabled(enabled);
    }
}
