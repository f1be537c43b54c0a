/*
 * Dialog click handler that throws away the current work: it releases the shared WAV processor and
 * recorder, resets the activity's editFragment, which must be a MakeRingRecordFragment, and then
 * steps back.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.WavDataProcess;

class MakeRingDiscardDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingActivity activity;

    MakeRingDiscardDialogListener(MakeRingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        WavDataProcess.getInstance().release();
        AudioRecorder.getInstance().release();
        ((MakeRingRecordFragment)activity.editFragment).reset();
        // From song_edit the flow goes back by popping the fragment back stack; any other step
        // jumps straight to choose_type.
        if(activity.currentStep.equals(MakeRingActivity.MakeRingStep.song_edit))
        {
            // The step is set here rather than through switchToStep, because the pop on the next
            // line restores the previous fragment.
            activity.currentStep = MakeRingActivity.MakeRingStep.choose_song;
            activity.getSupportFragmentManager().popBackStack();
        } else
        {
        	activity.switchToStep(MakeRingActivity.MakeRingStep.choose_type);
        }
    }
}
