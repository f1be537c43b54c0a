/*
 * Back button for WebViewActivity: steps its WebView one page back, and does nothing when there is
 * no earlier page.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewBackListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
