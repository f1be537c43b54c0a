/*
 * Listens for fragment back-stack changes for the make-ring activity; every change is ignored, so
 * the callback has no effect.
 */
package com.soldaren.ringtone.activity.makering;

import android.support.v4.app.FragmentManager;

class MakeRingBackStackListener
    implements FragmentManager.OnBackStackChangedListener
{
    final MakeRingActivity activity;

    MakeRingBackStackListener(MakeRingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() { }
}
