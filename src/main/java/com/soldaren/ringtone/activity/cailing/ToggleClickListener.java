/*
 * Flips GiveCailingActivity between its two states on each tap, choosing toggleOff or toggleOn
 * from the activity's current toggled flag.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

/**
 * 点击切换状态
 */
class ToggleClickListener implements View.OnClickListener {
    private final GiveCailingActivity activity;

    ToggleClickListener(GiveCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.toggled)
            activity.toggleOff();
        else
            activity.toggleOn();
    }
}
