/*
 * Receives the result of a ring exchange for GiveCailingActivity. Both paths first close the
 * loading spinner. Success shows a confirmation, asks ChinaMobileSdk to make the ring the current
 * one, and finishes the activity with result 100; failure with code 301001 offers to open
 * membership through ExchangeOpenMemberListener, and any other code shows the server's message.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.AlertDialog;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class ExchangeCallback extends CailingCallback {
    /**
     * Package-visible so ExchangeOpenMemberListener and ExchangeSetRingCallback can reach the
     * activity's ring, handler and source through this callback.
     */
    final GiveCailingActivity activity; // 持有对活动实例的引用，方便操作活动中的UI和数据

    ExchangeCallback(GiveCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        activity.dismissLoading();
        new AlertDialog.Builder(activity).
                setTitle("兑换彩铃").
                setMessage("兑换彩铃成功，谢谢使用").
                setPositiveButton("确认", null).
                show();

        // 兑换成功则马上设置为当前彩铃
        ChinaMobileSdk.peekInstance().setDefaultRing(activity.ring.cailingId, new ExchangeSetRingCallback(this));

        // setResult comes before finish() so that the caller receives 100 when the activity
        // closes.
        activity.setResult(100);
        activity.finish();
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        activity.dismissLoading();

        if (response.getResCode().equals("301001")) {
            // 非会员的，需要开通会员
            try {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle("赠送彩铃")
                        .setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
                        .setPositiveButton("是", new ExchangeOpenMemberListener(this))
                        .setNegativeButton("否", null).show();
            } catch (Exception e) {
                com.umeng.a.f.a(activity, "AlertDialog Failed!");
            }
        }
        else {
            try {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle("免费兑换彩铃")
                        .setMessage(response.getResMsg())
                        .setPositiveButton("确认", null)
                        .show();
            } catch (Exception e) {
                com.umeng.a.f.a(activity, "AlertDialog Failed!");
            }
        }
    }
}
