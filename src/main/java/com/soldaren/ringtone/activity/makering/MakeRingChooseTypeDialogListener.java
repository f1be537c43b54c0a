/*
 * Dialog click handler that lets go of all loaded or recorded audio and returns the make-ring flow
 * to the type-choosing step.
 */
package com.soldaren.ringtone.activity.makering;

import android.content.DialogInterface;

import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.WavDataProcess;

class MakeRingChooseTypeDialogListener
    implements DialogInterface.OnClickListener
{
    final MakeRingActivity activity;

    MakeRingChooseTypeDialogListener(MakeRingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    	// Both shared audio singletons are released before the step changes, so neither is held
    	// when the type step appears.
    	WavDataProcess.getInstance().release();
        AudioRecorder.getInstance().release();
        activity.switchToStep(MakeRingActivity.MakeRingStep.choose_type);
    }
}
