package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

/**
 * The "yes" handler for the activation offer. It opens OpenMemberDialog and queries the order
 * state for the ring.
 */
class ActivateConfirmListener implements DialogInterface.OnClickListener {
    final OrderConfirmCallback parent;

    ActivateConfirmListener(OrderConfirmCallback orderConfirmCallback) {
        this.parent = orderConfirmCallback;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        new OpenMemberDialog(this.parent.parent.parent.context, R.style.DuoDuoDialog, this.parent.parent.parent.handler).show();
        // A non-numeric ringNo falls back to 0, and the query is still sent.
        int i2 = 0;
        try {
            i2 = Integer.valueOf(this.parent.parent.parent.ringData.ringNo).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NetUtils.queryOrder(i2, 10, this.parent.parent.parent.callbackHandler);
    }
}
