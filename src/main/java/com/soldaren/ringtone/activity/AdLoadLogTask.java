package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.util.NetUtils;

 /**
  * Reports an ad list load as a "loadad" event carrying the number of ads, with no detail value.
  */
 class AdLoadLogTask implements Runnable{
        final DuoduoAdView adView;
        final String adCount;

        AdLoadLogTask(DuoduoAdView adView, String adCount) { 
            this.adCount = adCount;
            this.adView = adView;
        }

        @Override
        public void run() {
            NetUtils.logEvent("loadad", this.adCount, null);
        }
    }
