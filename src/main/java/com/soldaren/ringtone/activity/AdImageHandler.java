/*
 * Runs the ad view's main sequence by message code. 332 sizes the image array to the ad list and
 * requests each picture. 331 stores one arrived picture and, for the first one, starts display and
 * the periodic rotation. 333 advances to the next ad. Cached pictures and pictures delivered later
 * through AdImageCallback both come in as 331 messages, so they share one storing path.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.ImageLoader;

  class AdImageHandler extends Handler {
        final DuoduoAdView adView;
        AdImageHandler(DuoduoAdView adView){
            this.adView = adView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 广告列表加载完成
                case 332: {
                    AppLogger.verbose(DuoduoAdView.TAG, "DuoduoAdView: get MESSAGE_FINISH_LOAD_AD");

                    // 下载广告图片
                    adView.images = new Drawable[adView.adSource.getCount()];
                    for (int i = 0; i < adView.adSource.getCount(); i++) {
                        
                        String picUrl = adView.adSource.getSoftware(i).pic;
                        // On a non-null return the cached image is queued at once as a 331
                        // message; otherwise this code relies on the callback to deliver it.
                        Drawable cacheImage = ImageLoader.loadImage(picUrl, new AdImageCallback(this));

                        if (cacheImage != null) {
                            // If the image is cached, use cached image.
                            Message imageMsg = adView.handler.obtainMessage(331, adView.new AdImageResult(cacheImage, adView.adSource.getSoftware(i).pic));
                            AppLogger.verbose(DuoduoAdView.TAG, "AsyncImageLoader in DuoduoAdView: finish load image: " + adView.adSource.getSoftware(i).pic);
                            AppLogger.info(DuoduoAdView.TAG,"ready to sendMessage.");
                            adView.handler.sendMessage(imageMsg);
                            AppLogger.info(DuoduoAdView.TAG,"sendMessage returns!");
                        }
                    }
                    AppLogger.info(DuoduoAdView.TAG,"MESSAGE_FINISH_LOAD_AD handler finishes!");
                } break;
                //下载banner图编后执行以下代码
                case 331: {
                    AppLogger.info(DuoduoAdView.TAG,"MESSAGE_FINISH_LOAD_IMAGE got!");
                    DuoduoAdView.AdImageResult adImage = (DuoduoAdView.AdImageResult) msg.obj;
                    try {
                        // Any exception while storing, such as an index outside images, ends
                        // handling of this message, so this image neither fills a slot nor starts
                        // rotation.
                        int index = adView.indexOf(adImage.url);
                        adView.images[index] = adImage.drawable;
                    } catch (Exception e) {
                        break;
                    }

                    // Only while currentIndex is negative does an arriving image start display,
                    // mark started, log a show and schedule rotation; otherwise it only fills its
                    // slot.
                    if (adView.currentIndex < 0) {
                        // 显示第一张图片，开始自动切换。
                        adView.showNextAd();
                        adView.started = true;
                        //记录日志
                        adView.adTracker.logShow();
                        String timeoutStr = AppConfig.getInstance().getConfigValue("ad_switch_time");
                        timeoutStr = timeoutStr == null ? "10000" : timeoutStr;
                        // Worked values: a missing setting becomes "10000"; "5000" gives 5000 ms;
                        // "0", "-3" and "abc" all fall back to 10000 ms.
                        int timeout = 10*1000; //默认10秒切换广告。
                        try {
                            timeout = Integer.valueOf(timeoutStr);
                            timeout = timeout <= 0 ? 10*1000 : timeout;
                        } catch (NumberFormatException e) {
                        }
                        try {
                            // The same delay is used before the first switch and between switches;
                            // Timer's exception for an already scheduled task or a cancelled timer
                            // is swallowed.
                            adView.timer.schedule(adView.refreshTask, timeout, timeout);   
                        } catch (IllegalStateException e) {}
                    }
                    AppLogger.info(DuoduoAdView.TAG,"MESSAGE_FINISH_LOAD_IMAGE handler finishes!");
                } break;
                // 切换到下一张广告
                case 333: {
                    adView.showNextAd();
                } break;
            }
        }
    }
