/*
 * Close button that finishes the activity held in the WebViewActivity's activity field, leaving
 * the page screen.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class WebViewCloseListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewCloseListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        activity.activity.finish();
    }
}
