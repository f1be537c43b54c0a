/*
 * Handles the "是" button of the gift failure prompt in GiveCailingActivity: it opens the
 * member-opening dialog with the activity's handler and logs action 10 for the ring, the same
 * action code used after a failed exchange.
 */
package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

class GiftActivityOpenMemberListener implements DialogInterface.OnClickListener {
    private final GiftActivityCallback giftCallback;

    GiftActivityOpenMemberListener(GiftActivityCallback giftCallback) {
        this.giftCallback = giftCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        OpenMemberDialog openMemberDialog = new OpenMemberDialog(giftCallback.activity, R.style.DuoDuoDialog, giftCallback.activity.handler);
        openMemberDialog.show();

        // A non-numeric ring.rid is logged as 0.
        int rid = 0;
        try {
            rid = Integer.valueOf(giftCallback.activity.ring.rid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NetUtils.logRingAction(rid, 10, giftCallback.activity.source);
    }
}
