/*
 * Turns TENCENT banner callbacks into handler messages. Every onNoAd posts an error (1106), and
 * only the first onAdReceiv posts ready (1105); onBannerClosed just logs.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;
import android.view.View;

import com.qq.e.ads.AdListener;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;

class TencentAdListener implements AdListener {
	final DuoduoAdContainer container;
	boolean awaitingFirstAd;
	
	TencentAdListener(DuoduoAdContainer container) {
		this.container = container;
		awaitingFirstAd = true;
	}
	
	@Override
	public void onNoAd() {
		AppLogger.verbose(DuoduoAdContainer.TAG, "onNoAd tencent");
		Message msg = container.handler.obtainMessage(1106, AppConfig.AdSource.TENCENT);
    	container.handler.sendMessage(msg);
	}

	@Override
	public void onAdReceiv() {
		if (awaitingFirstAd) {
			// The first received ad is hidden here rather than shown. The 1105 message lets the
			// handler show it only if TENCENT is the current source.
			container.tencentView.setVisibility(View.INVISIBLE);
			awaitingFirstAd = false;
			Message msg = container.handler.obtainMessage(1105, AppConfig.AdSource.TENCENT);
			container.handler.sendMessage(msg);
		}
	}

	@Override
	public void onBannerClosed() {
		AppLogger.verbose(DuoduoAdContainer.TAG, "onBannerClosed tencent");
	}
}
