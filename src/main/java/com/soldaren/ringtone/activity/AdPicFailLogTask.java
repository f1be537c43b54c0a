/*
 * Reports one failed ad picture load as a "getpic" event with the given status and the picture
 * URL; AdImageCallback runs it on its own thread.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

 class AdPicFailLogTask implements Runnable{
        final String status;
        final String url;
        final AdImageCallback callback;

        AdPicFailLogTask(AdImageCallback callback,String status,String url) { 
           this.callback = callback;
           this.status = status;
           this.url = url;
        }

        @Override
        public void run() {
            NetUtils.logEvent("getpic", status,this.url);
        }
    }
