/*
 * Ends GiveCailingActivity by calling finish() on any tap of the view it is attached to.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

/**
 * 完成点击监听
 */
class FinishClickListener implements View.OnClickListener {
    private final GiveCailingActivity activity;

    FinishClickListener(GiveCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
