/*
 * Routes the on-screen back button to MakeRingActivity.onBackClick, so it asks before discarding
 * exactly like the system back key.
 */
package com.soldaren.ringtone.activity.makering;

import android.view.View;

/**
 * Sends every click to the activity's back handling, whichever view was clicked.
 */
class MakeRingBackClickListener implements View.OnClickListener
{
    final MakeRingActivity activity;

    MakeRingBackClickListener(MakeRingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.onBackClick();
    }
}
