/*
 * Dialog click handler built with the make-ring activity; its click callback is empty, so a click
 * changes no activity state.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

class MakeRingCancelDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingActivity activity;

    MakeRingCancelDialogListener(MakeRingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
