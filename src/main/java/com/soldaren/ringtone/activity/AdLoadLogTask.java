package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

 /**
  * Reports an ad list load as a "loadad" event carrying the id, with no detail value.
  */
 class AdLoadLogTask implements Runnable{
        final DuoduoAdView adView;
        final String adId;

        AdLoadLogTask(DuoduoAdView adView, String adId) { 
            this.adId = adId;
            this.adView = adView;
        }

        @Override
        public void run() {
            NetUtils.logEvent("loadad", this.adId, null);
        }
    }
