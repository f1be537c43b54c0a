package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingHandler;
import com.soldaren.ringtone.activity.cailing.PhoneNoLoginAuthDialog;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.videoringtone.R;

class CailingQueryCallback extends CailingCallback {
    final RingSettingHandler task;

    CailingQueryCallback(RingSettingHandler ringSettingHandler) {
        task = ringSettingHandler;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        task.owner.hideProgress();
        ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).queryUserInfo(new CailingCallback());
        task.owner.refreshCailingStatus(3);
    }

    @Override
    public void onFailure(BaseResponse response) {
        task.owner.hideProgress();
        if (!(task.owner.activity == null || task.owner.activity.isFinishing())) {
            new PhoneNoLoginAuthDialog(task.owner.activity, R.style.DuoDuoDialog, task.owner.handler, "").show();
        }
    }
}
