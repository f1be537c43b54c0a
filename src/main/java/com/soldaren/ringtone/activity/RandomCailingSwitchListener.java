/*
 * Handles the user flipping the random-ringback switch. It updates the settings view's flag and
 * stores "1" or "0" under the preference key RandomCailingStateLoader also writes. It then shows
 * an on or off toast, passes the state to com.umeng.a.f.a, and pushes the new value to the server
 * on a background thread.
 */
package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingAdapter;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.widget.SwitchButton;

class RandomCailingSwitchListener implements SwitchButton.OnCheckedChangeListener {
    final RingSettingAdapter adapter;

    RandomCailingSwitchListener(RingSettingAdapter ringSettingAdapter) {
        adapter = ringSettingAdapter;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        AppLogger.verbose("UserRingSettingView", "set random cailing switch:" + isChecked);
        adapter.owner.randomCailingOn = isChecked;
        PrefsHelper.putString(adapter.owner.activity, "pref_random_cailing_switch", isChecked ? "1" : "0");
        if (isChecked) {
            Toast.makeText(adapter.owner.activity, "随机彩铃模式已打开,该功能免费,自动在已购彩铃中随机更换.更换时手机可能会收到移动下发的通知短信", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(adapter.owner.activity, "随机彩铃模式已关闭", Toast.LENGTH_SHORT).show();
        }
        java.util.HashMap<String, String> cailingPlay = new java.util.HashMap<>();
        cailingPlay.put("state", isChecked ? "1" : "0");
        com.umeng.a.f.a(AppInfoUtils.getContext(), "RANDOM_CAILING", cailingPlay);
        // The local flag and preference change before the server call, and that call's outcome is
        // not checked here.
        new Thread(new RandomCailingStateWriter(this, isChecked)).start();
    }
}
