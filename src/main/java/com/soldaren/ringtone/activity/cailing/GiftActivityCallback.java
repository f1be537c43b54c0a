/*
 * Receives the result of a ring gift for GiveCailingActivity. Both paths first close the loading
 * spinner. Success shows a confirmation and finishes the activity; failure with code 301001 offers
 * to open membership through GiftActivityOpenMemberListener, and any other code shows the server's
 * message in a dialog, after first logging the ring id when the code is 999002.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.AlertDialog;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class GiftActivityCallback extends CailingCallback {
    /**
     * Package-visible so GiftActivityOpenMemberListener can reach the activity's handler, ring and
     * source.
     */
    final GiveCailingActivity activity;

    GiftActivityCallback(GiveCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        activity.dismissLoading();
        new AlertDialog.Builder(activity).
                setTitle("赠送彩铃").
                setMessage("赠送彩铃成功，谢谢使用").
                setPositiveButton("确认", null).
                show();

        activity.finish();
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        activity.dismissLoading();

        String errorMsg = response.getResMsg();

        if (response.getResCode().equals("301001")) {
            // 非会员的，需要开通会员
            try {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle("赠送彩铃")
                        .setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
                        .setPositiveButton("是", new GiftActivityOpenMemberListener(this))
                        .setNegativeButton("否", null).show();
            } catch (Exception e) {
                com.umeng.a.f.a(activity, "AlertDialog Failed!");
            }
        }
        else {
            if (response.getResCode().equals("999002")) {
                // A rid that fails to parse is logged as 0.
                int rid = 0;
                try {
                    rid = Integer.valueOf(activity.ring.rid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                NetUtils.logRingId(rid);
            }

            // Also runs for 999002, after the id is logged, so every code except 301001 ends in
            // this message dialog.
            try {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle("赠送彩铃")
                        .setMessage(response.getResMsg())
                        .setPositiveButton("确认", null)
                        .show();
            } catch (Exception e) {
                com.umeng.a.f.a(activity, "AlertDialog Failed!");
            }
        }
    }
}
