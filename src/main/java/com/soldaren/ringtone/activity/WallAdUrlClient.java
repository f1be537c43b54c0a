/*
 * WebViewClient that never loads a link in place. Each navigation is logged and reopened in a new
 * WebViewActivity, with the URL in the "url" extra. Returning true tells the WebView the load was
 * handled.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.kernel.AppLogger;

class WallAdUrlClient extends WebViewClient {
    final WallAdView wallAdView;

    WallAdUrlClient(WallAdView wallAdView) {
        this.wallAdView = wallAdView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.verbose(WallAdView.TAG, "shouldOverrideUrlLoading, url:" + url);
        Intent intent = new Intent(wallAdView.context, WebViewActivity.class);
        intent.putExtra("url", url);
        wallAdView.context.startActivity(intent);
        return true;
    }
}
