package com.soldaren.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

class WallAdTouchFocusListener implements View.OnTouchListener {
    final WallAdView view;

    WallAdTouchFocusListener(WallAdView wallAdView) {
        view = wallAdView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN / ACTION_UP: give the touched view focus
        switch (event.getAction()) {
            case 0:
            case 1:
                if (!v.hasFocus()) {
                    v.requestFocus();
                    break;
                }
                break;
        }
        return false;
    }
}
