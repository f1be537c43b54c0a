package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.kernel.AppLogger;

class WallAdUrlClient extends WebViewClient {
    final WallAdView view;

    WallAdUrlClient(WallAdView wallAdView) {
        view = wallAdView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.verbose(WallAdView.TAG, "shouldOverrideUrlLoading, url:" + url);
        Intent intent = new Intent(this.view.context, WebViewActivity.class);
        intent.putExtra("url", url);
        this.view.context.startActivity(intent);
        return true;
    }
}
