package com.soldaren.ringtone.activity;

import android.widget.Toast;

import com.soldaren.ringtone.activity.RingSettingView.QueryState;
import com.soldaren.ringtone.activity.RingSettingView.RingSettingItem;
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
        super.onSuccess(response);
        String purl = ((StreamUrlResponse) response).getStreamUrl();
        parentCallback.activity.cailingState = QueryState.success;
        parentCallback.activity.cailingList.clear();
        RingData ringData = new RingData();
        ringData.ringPath = purl;
        ringData.type = 0;
        ringData.extra = parentCallback.activity.cailingUrl;
        ringData.ringSize = 128000;
        ringData.name = parentCallback.activity.cailingId + "-" + parentCallback.activity.cailingName;
        ringData.duration = 48;
        parentCallback.activity.cailingList.add(ringData);
        parentCallback.activity.cailingList.setListener(parentCallback.activity);
        if (parentCallback.activity.ringItems.size() > 3) {
            ((RingSettingItem) parentCallback.activity.ringItems.get(3)).duration = 48000;
            ((RingSettingItem) parentCallback.activity.ringItems.get(3)).name = parentCallback.activity.cailingId + "-"
                    + parentCallback.activity.cailingName;
            ((RingSettingItem) parentCallback.activity.ringItems.get(3)).source = parentCallback.activity.cailingList;
        }
		parentCallback.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(BaseResponse response) {
        super.onFailure(response);
        parentCallback.activity.cailingState = QueryState.fail;
        if (parentCallback.activity.ringItems.size() > 3) {
            ((RingSettingItem) parentCallback.activity.ringItems.get(3)).name = AppInfoUtils.getContext().getString(R.string.set_coloring_error);
        }
        Toast.makeText(parentCallback.activity.activity, "彩铃查询失败，请稍后再试", 1).show();
		parentCallback.activity.adapter.notifyDataSetChanged();
    }
}
