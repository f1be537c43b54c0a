/*
 * Records the SIM picked in SetRingDialog's SIM prompt. which is 0 for the first entry and 1 for
 * the second; it is stored as selectedSim before the prompt closes.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.kernel.AppLogger;

class SimCardChoiceListener implements DialogInterface.OnClickListener {
    final SetRingDialog dialog;

    SimCardChoiceListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.verbose("SetRingDialog", "is gionee phone, select sim card:" + which);
        this.dialog.selectedSim = which;
        dialog.dismiss();
    }
}
