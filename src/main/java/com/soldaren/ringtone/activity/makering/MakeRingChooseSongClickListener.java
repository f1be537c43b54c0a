/*
 * Click handler that moves the make-ring flow to the song-choosing step, reaching the activity
 * through its fragment.
 */
package com.soldaren.ringtone.activity.makering;

import android.view.View;

class MakeRingChooseSongClickListener
    implements View.OnClickListener
{
    final MakeRingTypeFragment fragment;

    MakeRingChooseSongClickListener(MakeRingTypeFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The fragment must be attached to a MakeRingActivity, or the cast fails.
     */
    @Override
    public void onClick(View view)
    {
        ((MakeRingActivity)this.fragment.getActivity()).switchToStep(MakeRingActivity.MakeRingStep.choose_song);
    }
}
