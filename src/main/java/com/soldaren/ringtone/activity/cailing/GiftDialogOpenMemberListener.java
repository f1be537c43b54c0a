/*
 * Handles the "是" button of the gift dialog's failure prompt: it walks from GiftDialogCallback
 * through GiftClickListener to the gift dialog, opens the member-opening dialog with that dialog's
 * context and handler, and logs action 10 for its ring and source.
 */
package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

class GiftDialogOpenMemberListener implements DialogInterface.OnClickListener {
    private final GiftDialogCallback giftDialogCallback;

    GiftDialogOpenMemberListener(GiftDialogCallback giftDialogCallback) {
        this.giftDialogCallback = giftDialogCallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        OpenMemberDialog openMemberDialog = new OpenMemberDialog(giftDialogCallback.giftClickListener.dialog.context, R.style.DuoDuoDialog, giftDialogCallback.giftClickListener.dialog.handler);
        openMemberDialog.show();

        // rid falls back to 0 when ring.rid is not numeric.
        int rid = 0;
        try {
            rid = Integer.valueOf(giftDialogCallback.giftClickListener.dialog.ring.rid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NetUtils.logRingAction(rid, 10, giftDialogCallback.giftClickListener.dialog.source);
    }
}
