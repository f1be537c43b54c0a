/*
 * Page client for WebViewActivity: after each finished page it syncs the back and forward buttons,
 * and it decides how clicked links are handled.
 */
package com.soldaren.ringtone.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.DownloadManager;

class WebViewUrlClient extends WebViewClient {
    final WebViewActivity activity;

    WebViewUrlClient(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLogger.verbose(WebViewActivity.TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
        // This runs after every finished page so the buttons follow the history; on the first
        // page, for example, back is disabled.
        activity.backButton.setEnabled(view.canGoBack());
        activity.forwardButton.setEnabled(view.canGoForward());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.verbose(WebViewActivity.TAG, "jump url:" + url);
        // Links with this prefix are consumed and ignored. Links ending in "apk" go to
        // DownloadManager under apkName, or an empty name when apkName is null. All other links
        // load in this WebView, and returning true always stops default navigation.
        if (!url.startsWith("wandoujia")) {
            if (url.endsWith("apk")) {
                DownloadManager.getInstance(activity).startDownload(url, activity.apkName == null ? "" : activity.apkName);
            } else {
                view.loadUrl(url);
            }
        }
        return true;
    }
}
