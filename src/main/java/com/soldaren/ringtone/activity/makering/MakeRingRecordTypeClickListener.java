/*
 * Click handler on the type-choosing fragment that moves the make-ring flow to the recording step.
 */
package com.soldaren.ringtone.activity.makering;

import android.view.View;

class MakeRingRecordTypeClickListener
    implements View.OnClickListener
{
    final MakeRingTypeFragment fragment;

    MakeRingRecordTypeClickListener(MakeRingTypeFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The host activity is cast to MakeRingActivity, so the fragment must be attached to one.
     */
    @Override
    public void onClick(View view)
    {
        ((MakeRingActivity)fragment.getActivity()).switchToStep(MakeRingActivity.MakeRingStep.record_edit);
    }
}
