package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

/**
 * The "yes" handler for the activation offer. It opens OpenMemberDialog and logs the action for
 * the ring, as the gift and exchange offers do.
 */
class ActivateConfirmListener implements DialogInterface.OnClickListener {
    final OrderConfirmCallback parent;

    ActivateConfirmListener(OrderConfirmCallback orderConfirmCallback) {
        this.parent = orderConfirmCallback;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        new OpenMemberDialog(this.parent.parent.parent.context, R.style.DuoDuoDialog, this.parent.parent.parent.handler).show();
        // A non-numeric rid falls back to 0, and the action is still logged.
        int rid = 0;
        try {
            rid = Integer.valueOf(this.parent.parent.parent.ringData.rid).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NetUtils.logRingAction(rid, 10, this.parent.parent.parent.source);
    }
}
