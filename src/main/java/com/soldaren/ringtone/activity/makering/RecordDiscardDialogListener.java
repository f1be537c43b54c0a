package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

/**
 * All discard work is left to the fragment; the host only supplies the fragment.
 */
class RecordDiscardDialogListener
    implements android.content.DialogInterface.OnClickListener
{
    final MakeRingRecordFragment.RecordFragmentDialogHost host;

    RecordDiscardDialogListener(MakeRingRecordFragment.RecordFragmentDialogHost recordfragmenthost)
    {
        host = recordfragmenthost;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        host.fragment.discardRecording();
    }
}
