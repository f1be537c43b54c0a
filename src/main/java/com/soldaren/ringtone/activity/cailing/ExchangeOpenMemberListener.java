/*
 * Handles the "是" button of the exchange failure prompt: it opens the member-opening dialog on
 * GiveCailingActivity with that activity's handler and logs action 10 for the ring.
 */
package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

class ExchangeOpenMemberListener implements DialogInterface.OnClickListener {
    private final ExchangeCallback exchangeCallback;

    ExchangeOpenMemberListener(ExchangeCallback exchangeCallback) {
        this.exchangeCallback = exchangeCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        OpenMemberDialog openMemberDialog = new OpenMemberDialog(exchangeCallback.activity, R.style.DuoDuoDialog, exchangeCallback.activity.handler);
        openMemberDialog.show();

        // rid stays 0 when ring.rid is not a number, and the action is still logged.
        int rid = 0;
        try {
            rid = Integer.valueOf(exchangeCallback.activity.ring.rid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NetUtils.logRingAction(rid, 10, exchangeCallback.activity.source);
    }
}
