package com.soldaren.ringtone.activity.makering;

import android.view.View;

/**
 * Opens the song choice step from the type choice screen.
 */
class MakeRingChooseSongClickListener
    implements android.view.View.OnClickListener
{
    final MakeRingTypeFragment fragment;

    MakeRingChooseSongClickListener(MakeRingTypeFragment paramMakeRingTypeFragment)
    {
        this.fragment = paramMakeRingTypeFragment;
    }

    @Override
    public void onClick(View paramView)
    {
        ((MakeRingActivity)this.fragment.getActivity()).switchToStep(MakeRingActivity.MakeRingStep.choose_song);
    }
}
