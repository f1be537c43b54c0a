/*
 * Keeps ad-wall browsing inside the same WebView, except for links ending in "apk", which go to
 * the system as an ACTION_VIEW intent. That launch casts the wall's context to Activity, so the
 * context must be one. Every URL returns true, meaning handled here.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.kernel.AppLogger;

class WallAdWebViewClient extends WebViewClient {
    final WallAdView wallAdView;

    WallAdWebViewClient(WallAdView wallAdView) {
        this.wallAdView = wallAdView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.verbose(WallAdView.TAG, "url:" + url);
        if (url.endsWith("apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ((Activity) wallAdView.context).startActivity(intent);
        } else {
            view.loadUrl(url);
        }
        return true;
    }
}
