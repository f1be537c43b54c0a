/*
 * Confirm button of the set-ring dialog. It reads the three checked rows and the chosen SIM from
 * SetRingDialog and turns them into a RingSetter type mask. When any row is checked, it makes sure
 * a download record exists for the ring. It then runs a RingSetTask with the mask and closes the
 * dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.view.View;

import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.player.PlayerManager;
import com.soldaren.ringtone.util.GioneeRingtoneUtil;
import com.soldaren.ringtone.util.RingDownloadDatabase;
import com.soldaren.ringtone.util.RingSetter;

/**
 * Builds the type mask from the checked rows (call, message, alarm) and sets the ring. On a Gionee
 * dual SIM phone the SIM chosen in the prompt picks the call and message variants.
 */
class SetRingOkListener implements View.OnClickListener {
    final SetRingDialog dialog;

    SetRingOkListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean dualSim = GioneeRingtoneUtil.isGionee() && GioneeRingtoneUtil.isDualSim();
        // Example: call and alarm checked on a single-SIM phone give TYPE_CALL | TYPE_ALARM. On a
        // dual-SIM phone with selectedSim 1, call and message give TYPE_CALL_2 | TYPE_MESSAGE_3.
        // actionItems needs at least three entries.
        int type = 0;
        if (dialog.actionItems.get(0).checked) {
            type |= (dualSim && dialog.selectedSim == 1) ? RingSetter.TYPE_CALL_2 : RingSetter.TYPE_CALL;
        }
        if (dialog.actionItems.get(1).checked) {
            if (dualSim) {
                type |= dialog.selectedSim == 1 ? RingSetter.TYPE_MESSAGE_3 : RingSetter.TYPE_MESSAGE_2;
            } else {
                type |= RingSetter.TYPE_MESSAGE;
            }
        }
        if (dialog.actionItems.get(2).checked) {
            type |= RingSetter.TYPE_ALARM;
        }
        // With nothing checked, no download is requested, but RingSetTask still runs with type 0.
        if (type != 0) {
            requestRing(dialog.context, dialog.ringData);
        }
        // run() is called directly, so the task runs on the click thread before dismiss.
        new RingSetTask(this, type).run();
        dialog.dismiss();
    }

    /**
     * RingSetter sets only a ring with a download record: a ring that has none starts downloading,
     * and RingSetter sets it when the download completes. A made ring is its own file.
     */
    static void requestRing(Context context, RingData ring) {
        RingDownloadDatabase db = RingDownloadDatabase.getInstance(context);
        if (!(ring instanceof MakeRingData) && db.getDownloadInfo(ring.getRidNumber()) == null) {
            // The download format follows the player's AAC support.
            db.requestDownload(ring, PlayerManager.getInstance().isSupportAAC() ? "aac" : "mp3");
        }
    }
}
