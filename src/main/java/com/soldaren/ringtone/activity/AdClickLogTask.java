package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

 /**
  * Reports one ad click as a "click"/"success" event for the given ad name. AdClickListener starts it
  * on a separate thread.
  */
 class AdClickLogTask implements Runnable{
        final AdClickListener clickListener;
        final String adName;

        AdClickLogTask(AdClickListener clickListener, String adName) { 
            this.adName= adName;
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            NetUtils.logEvent("click", "success" , adName);
        }
    }
