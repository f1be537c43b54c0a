/*
 * Forward button for WebViewActivity: moves its WebView one page forward, and does nothing when no
 * later page exists.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class WebViewForwardListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewForwardListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoForward()) {
            activity.webView.goForward();
        }
    }
}
