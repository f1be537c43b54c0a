/*
 * Reload button for WebViewActivity, reloading the current page of its WebView on every click.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class WebViewReloadListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewReloadListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.reload();
    }
}
