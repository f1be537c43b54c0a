/*
 * Handles a tap on the price row of the gift dialog's info list, which only non-members get: it
 * opens the member-opening dialog with the gift dialog's context and handler, then logs action 11
 * for the ring and source. Any exception thrown in the block is reported as an event with its
 * stack trace rather than escaping the click.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.videoringtone.R;

class CailingPriceClickListener implements View.OnClickListener {
    private final GiveCailingDialog.CailingInfoAdapter adapter;

    CailingPriceClickListener(GiveCailingDialog.CailingInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            OpenMemberDialog openMemberDialog = new OpenMemberDialog(adapter.dialog.context, R.style.DuoDuoDialog, adapter.dialog.handler);
            openMemberDialog.show();
            // A ring.rid that is not a number leaves rid at 0, and the action is still logged.
            int rid = 0;
            try {
                rid = Integer.valueOf(adapter.dialog.ring.rid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetUtils.logRingAction(rid, 11, adapter.dialog.source);
        }
        catch (Exception e) {
            AppInfoUtils.reportEvent("OpenMiguMemberDiaglog show exception: " + FileLogger.stackTraceToString(e));
            e.printStackTrace();
        }
    }
}
