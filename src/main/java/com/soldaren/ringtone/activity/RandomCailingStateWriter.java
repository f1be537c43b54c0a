package com.soldaren.ringtone.activity;

class RandomCailingStateWriter implements Runnable {
    final RandomCailingSwitchListener listener;
    final boolean enabled;

    RandomCailingStateWriter(RandomCailingSwitchListener randomCailingSwitchListener, boolean isChecked) {
        listener = randomCailingSwitchListener;
        enabled = isChecked;
    }

    @Override
    public void run() {
        com.soldaren.ringtone.util.NetUtils.setRandomCailingEnabled(enabled);
    }
}
