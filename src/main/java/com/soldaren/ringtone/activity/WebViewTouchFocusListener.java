/*
 * Focus helper for the WebViewActivity: on press or release, an unfocused view requests focus.
 * Returning false lets the view still receive the touch, so typing and scrolling inside it keep
 * working.
 */
package com.soldaren.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchFocusListener implements View.OnTouchListener {
    final WebViewActivity activity;

    WebViewTouchFocusListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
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
