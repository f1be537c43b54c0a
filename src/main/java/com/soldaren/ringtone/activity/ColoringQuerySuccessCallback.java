/*
 * Second step of the default ringback lookup, run when the preview-stream request made by
 * ColoringQueryCallback finishes. On success it builds one RingData from the stream URL and the
 * tone details stored on the settings view. That RingData replaces the contents of cailingList,
 * and the fourth settings row is pointed at that list so it can be played. On failure it marks the
 * state fail, shows the error label and a toast, and redraws, matching the parent's failure path.
 */
package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.activity.RingSettingView.QueryState;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.StreamUrlResponse;
import com.soldaren.videoringtone.R;

class ColoringQuerySuccessCallback extends CailingCallback {
    final ColoringQueryCallback parentCallback;

    ColoringQuerySuccessCallback(ColoringQueryCallback coloringQueryCallback) {
        parentCallback = coloringQueryCallback;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        // super is called first on both paths, before any settings-view changes.
        super.onSuccess(response);
        String streamUrl = ((StreamUrlResponse) response).getStreamUrl();
        parentCallback.settingView.cailingState = QueryState.success;
        parentCallback.settingView.cailingList.clear();
        RingData ringData = new RingData();
        ringData.ringPath = streamUrl;
        ringData.hasMedia = 0;
        // The tone id is kept in validDate, so later code reading this RingData finds the id
        // there.
        ringData.validDate = parentCallback.settingView.cailingToneId;
        ringData.ringBitrate = 128000;
        ringData.name = parentCallback.settingView.cailingToneName + "-" + parentCallback.settingView.cailingSinger;
        // This RingData gets 48, while the row below gets 48000: a factor of 1000 between the two
        // duration fields.
        ringData.duration = 48;
        parentCallback.settingView.cailingList.add(ringData);
        // Clearing before adding keeps exactly one entry, so playback from index 0 always plays
        // this tone. The view is registered as the list's listener.
        parentCallback.settingView.cailingList.setListener(parentCallback.settingView);
        // With fewer than four rows, only the list and the state are updated. The redraw still
        // happens.
        if (parentCallback.settingView.ringItems.size() > 3) {
            parentCallback.settingView.ringItems.get(3).duration = 48000;
            parentCallback.settingView.ringItems.get(3).name = parentCallback.settingView.cailingToneName + "-"
                    + parentCallback.settingView.cailingSinger;
            parentCallback.settingView.ringItems.get(3).source = parentCallback.settingView.cailingList;
        }
		parentCallback.settingView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(BaseResponse response) {
        super.onFailure(response);
        parentCallback.settingView.cailingState = QueryState.fail;
        if (parentCallback.settingView.ringItems.size() > 3) {
            parentCallback.settingView.ringItems.get(3).name = AppInfoUtils.getContext().getString(R.string.set_coloring_error);
        }
        Toast.makeText(parentCallback.settingView.activity, "彩铃查询失败，请稍后再试", Toast.LENGTH_LONG).show();
		parentCallback.settingView.adapter.notifyDataSetChanged();
    }
}
