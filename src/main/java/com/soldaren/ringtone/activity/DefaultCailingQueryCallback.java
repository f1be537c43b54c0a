package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

/**
 * Takes the first tone of a successful box query as the default cailing. It saves that tone in
 * prefs and sends MSG_REFRESH_LIST so the panel redraws.
 */
class DefaultCailingQueryCallback extends CailingCallback {
    final UserRingBoxListPanel panel;
    DefaultCailingQueryCallback(UserRingBoxListPanel panel) {
        this.panel = panel;
    }
    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        ChinaMobileSdk.ToneBoxResult result = (ChinaMobileSdk.ToneBoxResult) response;
        // A null result code or an empty tone list leaves the current default and the stored pref
        // unchanged.
        if (result.getResCode() != null && result.getTones().size() > 0) {
            panel.defaultRingId = result.getTones().get(0).getToneId();
            panel.handler.sendEmptyMessage(UserRingBoxListPanel.MSG_REFRESH_LIST);
            PrefsHelper.putString(panel.context, "DEFAULT_CM_CAILING_ID", panel.defaultRingId);
            AppLogger.verbose("UserRingBoxListPanel", "default cailing id:"+panel.defaultRingId);
        }
    }
    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        // A failed query is only logged; the user sees nothing.
        AppLogger.warn("UserRingBoxListPanel", "查询默认彩铃失败，code:"+response.getResCode()+" msg:"+response.getResMsg());
    }
}
