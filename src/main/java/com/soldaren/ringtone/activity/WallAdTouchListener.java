/*
 * On press or release, gives the touched view focus if it does not have it. Returning false leaves
 * the event for the view's own handling, so taps and scrolls still work.
 */
package com.soldaren.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

class WallAdTouchListener implements View.OnTouchListener {
    final WallAdView wallAdView;

    WallAdTouchListener(WallAdView wallAdView) {
        this.wallAdView = wallAdView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN / ACTION_UP: give the touched view focus
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                    break;
                }
                break;
        }
        return false;
    }
}
