package com.soldaren.ringtone.activity;

class RandomCailingStateLoader implements Runnable {
    final RingSettingView activity;

    RandomCailingStateLoader(RingSettingView ringSettingView) {
        activity = ringSettingView;
    }

    @Override
    public void run() {
        byte[] resByte = com.soldaren.ringtone.util.NetUtils.getRandomCailingState();
        if (resByte != null) {
            String on = new String(resByte);
            activity.randomCailingOn = on.equals("1");
            com.soldaren.ringtone.util.PrefsHelper.putString(activity.activity, "pref_random_cailing_switch", on);
            activity.showCailingSwitch = true;
            activity.handler.sendEmptyMessage(4);
            com.soldaren.ringtone.kernel.AppLogger.verbose("UserRingSettingView", "random cailing state:" + on);
        }
    }
}
