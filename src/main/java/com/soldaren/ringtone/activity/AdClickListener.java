/*
 * Handles a tap on the ad view: while an ad is showing (currentIndex not negative), it logs the
 * click on a new thread and starts downloading that ad's app through DownloadManager.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.data.SoftwareInfo;
import com.soldaren.ringtone.util.DownloadManager;

class AdClickListener implements View.OnClickListener {
    final DuoduoAdView adView;

    AdClickListener(DuoduoAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        if (adView.currentIndex >= 0) {
            // 开始下载广告对应的app
            SoftwareInfo info = adView.adSource.getSoftware(adView.currentIndex);
            String adName = info == null ? null : info.name;
            // 记录日志
            new Thread(new AdClickLogTask(this,adName)).start();
            // The click is logged even when no software entry exists, with a null name; only the
            // download needs the entry.
            if (info != null) {
                DownloadManager.getInstance(adView.context)
                               .startDownload(info.url, info.name);
            }
        }
    }

}
