/*
 * Drives the WebViewActivity's loading bar and title text from the WebView's load progress and
 * page title callbacks.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Below 100 the bar is shown at that percent; at exactly 100 it is reset to 0 and hidden.
        // For example, 40 shows 40 and 100 hides it.
        if (newProgress < 100) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
        if (newProgress == 100) {
            activity.progressBar.setProgress(0);
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.titleView.setText(title);
    }
}
