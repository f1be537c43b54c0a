/*
 * Dialog click handler that discards the current recording through the fragment held by the given
 * dialog host.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

class RecordDiscardDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingRecordFragment.RecordFragmentDialogHost host;

    RecordDiscardDialogListener(MakeRingRecordFragment.RecordFragmentDialogHost host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // The host's fragment is read at click time, not when the listener is built.
        host.fragment.discardRecording();
    }
}
