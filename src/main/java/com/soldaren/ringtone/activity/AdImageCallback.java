/*
 * Receives the result of one asynchronous ad picture load. A loaded image is wrapped with its URL
 * in a 331 message to the ad view's handler. A missing image is reported as a "getpic" failure on
 * a new thread.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ImageLoader;

 class AdImageCallback implements ImageLoader.ImageLoadCallback {
        final AdImageHandler handler;
        AdImageCallback(AdImageHandler handler){
            this.handler = handler;
        }
        
        @Override
        public void onImageLoaded(Drawable image, String imageUrl) {

            String logResultString = "fail";
            if (image != null) {
                logResultString = "success";
                // The URL travels with the drawable so the 331 handler can find which slot of
                // images it fills.
                Message msg = handler.adView.handler.obtainMessage(331, handler.adView.new AdImageResult(image, imageUrl));
                AppLogger.verbose(DuoduoAdView.TAG, "AsyncImageLoader in DuoduoAdView: finish load image: " + imageUrl);
                handler.adView.handler.sendMessage(msg);
            }

            if (logResultString == "fail" ) { //只记录失败的日志
                new Thread(new AdPicFailLogTask(this, logResultString,imageUrl)).start();
            }
        }
    }
