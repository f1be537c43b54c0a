/*
 * Dialog click handler that abandons a recording: it releases the recorder and WAV processor, sets
 * the fragment back to its record state and returns the activity to the type-choosing step.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.WavDataProcess;

class RecordResetDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingRecordFragment.RecordFragmentDialogHost host;

    RecordResetDialogListener(MakeRingRecordFragment.RecordFragmentDialogHost host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        AudioRecorder.getInstance().release();
        WavDataProcess.getInstance().release();
        // The state is reset before the step changes; the host activity must be a MakeRingActivity
        // or the cast on the next line fails.
        host.fragment.state = MakeRingRecordFragment.RecordState.record;
        ((MakeRingActivity)host.fragment.getActivity()).switchToStep(MakeRingActivity.MakeRingStep.choose_type);
    }
}
