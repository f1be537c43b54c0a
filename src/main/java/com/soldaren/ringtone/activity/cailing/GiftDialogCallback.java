/*
 * Receives the result of a gift ordered from GiveCailingDialog, reaching the dialog through the
 * GiftClickListener that started it. Every path first posts the spinner's dismissal. Success shows
 * a confirmation on the dialog's context and then dismisses the gift dialog; code 301001 offers to
 * open membership through GiftDialogOpenMemberListener, and other codes show the server's message,
 * logging the ring id first when the code is 999002.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.AlertDialog;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class GiftDialogCallback extends CailingCallback {
    /**
     * Package-visible so GiftDialogOpenMemberListener can follow it to the dialog's context,
     * handler, ring and source.
     */
    final GiftClickListener giftClickListener;

    GiftDialogCallback(GiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        giftClickListener.dialog.dismissLoading();
        // Built on the dialog's context rather than on the dialog, so it stays up after the gift
        // dialog is dismissed below.
        new AlertDialog.Builder(giftClickListener.dialog.context).
                setTitle("赠送彩铃").
                setMessage("赠送彩铃成功，谢谢使用").
                setPositiveButton("确认", null).
                show();

        giftClickListener.dialog.dismiss();
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        giftClickListener.dialog.dismissLoading();
        String errorMsg = response.getResMsg();

        if (response.getResCode().equals("301001")) {
            // 非会员的，需要开通会员
            try {
                AlertDialog.Builder build = new AlertDialog.Builder(giftClickListener.dialog.context);
                build.setTitle("赠送彩铃")
                        .setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？")
                        .setPositiveButton("是", new GiftDialogOpenMemberListener(this))
                        .setNegativeButton("否", null).show();
            } catch (Exception e) {
                com.umeng.a.f.a(giftClickListener.dialog.context, "AlertDialog Failed!");
            }
        }
        else {
            if (response.getResCode().equals("999002")) {
                // 上报该铃声的 id
                int rid = 0;
                try {
                    rid = Integer.valueOf(giftClickListener.dialog.ring.rid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                NetUtils.logRingId(rid);
            }

            try {
                AlertDialog.Builder build = new AlertDialog.Builder(giftClickListener.dialog.context);
                build.setTitle("赠送彩铃")
                        .setMessage(response.getResMsg())
                        .setPositiveButton("确认", null)
                        .show();
            } catch (Exception e) {
                com.umeng.a.f.a(giftClickListener.dialog.context, "AlertDialog Failed!");
            }
        }
    }
}
