/*
 * Handles the outcome of the ring order started by CailingOrderClickListener and reaches the
 * BuyCailingDialog through parent.parent. On success it stores the NeedUpdateCaiLingLib flag,
 * refreshes the cailing library list, confirms with an alert, sets the ordered ring as default and
 * notifies RingSetter, then closes the dialog. On failure it branches on the result code: one code
 * offers activation through ActivateConfirmListener, two codes open the phone login dialog, and
 * any other code shows the server's message.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.AlertDialog;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

class OrderConfirmCallback extends CailingCallback {
    final CailingOrderClickListener parent;

    OrderConfirmCallback(CailingOrderClickListener cailingOrderClickListener) {
        this.parent = cailingOrderClickListener;
    }

    public void onSuccess(ChinaMobileSdk.BaseResponse baseResponse) {
        this.parent.parent.dismissProgress();
        PrefsHelper.putInt(this.parent.parent.context, "NeedUpdateCaiLingLib", 1);
        new RingListLoader(RingListLoader.SourceType.cailing_lib, "", false, "").refresh();
        try {
            // show is wrapped because it can throw, for example when the context can no longer
            // host a window. A failure is only reported, and the rest of the success path still
            // runs.
            new AlertDialog.Builder(this.parent.parent.context).setTitle("订购彩铃").setMessage("订购成功").setPositiveButton("确认", null).show();
        } catch (Exception e) {
            com.umeng.a.f.a(this.parent.parent.context, "AlertDialog Failed!");
        }
        // setDefaultRing gets a bare CailingCallback, so its result is not acted on here.
        ChinaMobileSdk.getInstance(this.parent.parent.context).setDefaultRing(this.parent.parent.ringData.cailingId, new CailingCallback());
        RingSetter.peekInstance().notifyTypeOnly(16);
        this.parent.parent.dismiss();
    }

    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        this.parent.parent.dismissProgress();
        response.getResMsg();
        if (response.getResCode().equals("301001")) {
            try {
                new AlertDialog.Builder(this.parent.parent.context).setTitle("订购彩铃").setMessage("对不起，您还未开通中移动彩铃功能，是否立即开通？").setPositiveButton("是", new ActivateConfirmListener(this)).setNegativeButton("否", null).show();
            } catch (Exception e) {
                com.umeng.a.f.a(this.parent.parent.context, "AlertDialog Failed!");
            }
        } else if (response.getResCode().equals("999003") || response.getResCode().equals("999011")) {
            // These two codes open PhoneNoLoginAuthDialog with an empty extraText and pass it the
            // order dialog's handler, so the login result messages 2 and 3 go to that handler.
            new PhoneNoLoginAuthDialog(this.parent.parent.context, R.style.DuoDuoDialog, this.parent.parent.handler, "").show();
        } else {
            try {
                new AlertDialog.Builder(this.parent.parent.context).setTitle("订购彩铃").setMessage(response.getResMsg()).setPositiveButton("确认", null).show();
            } catch (Exception e2) {
                com.umeng.a.f.a(this.parent.parent.context, "AlertDialog Failed!");
            }
        }
    }
}
