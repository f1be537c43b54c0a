/*
 * Dialog click handler built with the record fragment; its callback is empty, so choosing its
 * button changes no fragment state.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

class RecordNoOpDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingRecordFragment fragment;

    RecordNoOpDialogListener(MakeRingRecordFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
