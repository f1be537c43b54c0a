/*
 * Callback for a ringback request started from the ring settings handler. Success hides progress,
 * starts a follow-up queryUserInfo call with a plain CailingCallback, and refreshes the ringback
 * status with code 3. Failure hides progress and opens the phone-number login dialog.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.activity.RingSettingView.RingSettingHandler;
import com.soldaren.ringtone.activity.cailing.PhoneNoLoginAuthDialog;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.videoringtone.R;

class CailingQueryCallback extends CailingCallback {
    final RingSettingHandler handler;

    CailingQueryCallback(RingSettingHandler ringSettingHandler) {
        handler = ringSettingHandler;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        handler.owner.hideProgress();
        ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).queryUserInfo(new CailingCallback());
        handler.owner.refreshCailingStatus(3);
    }

    @Override
    public void onFailure(BaseResponse response) {
        handler.owner.hideProgress();
        // The dialog is shown only while the activity exists and is not finishing, so no window
        // opens on a screen being torn down.
        if (!(handler.owner.activity == null || handler.owner.activity.isFinishing())) {
            new PhoneNoLoginAuthDialog(handler.owner.activity, R.style.DuoDuoDialog, handler.owner.handler, "").show();
        }
    }
}
