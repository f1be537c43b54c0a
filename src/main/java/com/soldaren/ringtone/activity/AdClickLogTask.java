package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

 /**
  * Reports one ad click as a "click"/"success" event for the given id. AdClickListener starts it
  * on a separate thread.
  */
 class AdClickLogTask implements Runnable{
        final AdClickListener clickListener;
        final String adId;

        AdClickLogTask(AdClickListener clickListener, String adId) { 
            this.adId= adId;
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            NetUtils.logEvent("click", "success" , adId);
        }
    }
