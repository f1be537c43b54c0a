/*
 * First step in loading the user's current default ringback tone. The tone box result supplies the
 * first tone's id, name and singer, which are kept on the settings view. The SDK is then asked for
 * a preview stream of that id, and ColoringQuerySuccessCallback receives the answer. If the result
 * has no resCode or no tones, nothing changes.
 */
package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.activity.RingSettingView.QueryState;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ToneBoxResult;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.videoringtone.R;

class ColoringQueryCallback extends CailingCallback {
    final RingSettingView settingView;

    ColoringQueryCallback(RingSettingView ringSettingView) {
        settingView = ringSettingView;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        // The cast assumes the SDK delivers a ToneBoxResult for this query.
        ToneBoxResult toneBoxRes = (ToneBoxResult) response;
        if (toneBoxRes.getResCode() != null && toneBoxRes.getTones().size() > 0) {
            // Only index 0 is used, so if three tones come back the second and third are ignored.
            settingView.cailingToneId = toneBoxRes.getTones().get(0)
                    .getToneId();
            settingView.cailingToneName = toneBoxRes.getTones().get(0)
                    .getToneName();
            settingView.cailingSinger = toneBoxRes.getTones().get(0).getSingerName();
            ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).previewMusic(settingView.cailingToneId, new ColoringQuerySuccessCallback(this));
        }
    }

    @Override
    public void onFailure(BaseResponse response) {
        AppLogger.warn("UserRingSettingView",
                "查询默认彩铃失败，code:" + response.getResCode() + " msg:" + response.getResMsg());
        // On failure the state becomes fail, the fourth row gets an error label, a toast is shown
        // and the list is redrawn.
        settingView.cailingState = QueryState.fail;
        // the fourth entry is the ringback tone
        if (settingView.ringItems.size() > 3) {
            settingView.ringItems.get(3).name = AppInfoUtils.getContext().getString(R.string.set_coloring_error);
        }
        Toast.makeText(settingView.activity, "当前彩铃查询失败，请稍后再试", Toast.LENGTH_LONG).show();
        // The refresh comes last so the row is redrawn after both its name and the state have
        // changed.
        settingView.adapter.notifyDataSetChanged();
    }
}
