package com.soldaren.ringtone.activity;

class RandomCailingStateLoader implements Runnable {
    final RingSettingView settingView;

    RandomCailingStateLoader(RingSettingView ringSettingView) {
        settingView = ringSettingView;
    }

    @Override
    public void run() {
        byte[] resByte = com.soldaren.ringtone.util.NetUtils.getRandomCailingState();
        if (resByte != null) {
            String on = new String(resByte);
            settingView.randomCailingOn = on.equals("1");
            com.soldaren.ringtone.util.PrefsHelper.putString(settingView.activity, "pref_random_cailing_switch", on);
            settingView.showCailingSwitch = true;
            settingView.handler.sendEmptyMessage(4);
            com.soldaren.ringtone.kernel.AppLogger.verbose("UserRingSettingView", "random cailing state:" + on);
        }
    }
}
