/*
 * Runs the ad rotation for a DuoduoAdContainer by reading and writing its fields directly on this
 * handler's thread. Listeners post ready (1105) and error (1106) messages that carry an
 * AppConfig.AdSource. An error from the current source turns into a next-ad message (1104).
 * Next-ad either shows the chosen source or, when none is left, hides every ad view and retries
 * later. A config update (1103) only reloads the ad order list.
 */
package com.soldaren.ringtone.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;

import java.util.Timer;

class AdMessageHandler extends Handler {
	final DuoduoAdContainer container;
	
	AdMessageHandler(DuoduoAdContainer container) {
		this.container = container;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case 1105: // ad ready
			{
				AppConfig.AdSource source = (AppConfig.AdSource)msg.obj;
				AppLogger.verbose(DuoduoAdContainer.TAG, source + " ad ready.");
				
				if(source == AppConfig.AdSource.DOMOB) {
					container.domobReady = true;
				}
				else if(source == AppConfig.AdSource.BAIDU) {
					container.baiduReady = true;
				}
				else if(source == AppConfig.AdSource.TENCENT) {
					container.tencentReady = true;
				} 
				else if(source == AppConfig.AdSource.TAOBAO) {
					container.taobaoReady = true;
				} 
				// Only a ready signal from the source already selected shows an ad. A ready from
				// any other source just sets that source's flag, and nothing shows while
				// currentSource is null.
				if(container.currentSource != null && source == container.currentSource) {
					container.currentSource = source;
					container.showCurrentSource();
				}
				break;
			}
			case 1103: // ad config updated
			{
				AppLogger.verbose(DuoduoAdContainer.TAG, "ad config is update, init ad then");
				container.adOrders = AppConfig.getInstance().getAdOrders();
				for (AppConfig.AdOrder order : container.adOrders) {
					AppLogger.verbose(DuoduoAdContainer.TAG, "order:" + order.order + " duration:" + order.duration + " source:" + order.source);
				}
				break;
			}
			case 1106: // ad error
			{
				AppConfig.AdSource source = (AppConfig.AdSource)msg.obj;
				// Errors that arrive after the container stops, or that come from a source other
				// than the current one, are dropped. This keeps a stale failure from skipping the
				// ad that is showing now.
				if (!container.stopped && source == container.currentSource) {
					if (container.handler != null) {
						container.handler.sendEmptyMessage(1104);
					}
				}
				break;
			}
			case 1104: // next ad
			{
				// load next ad 
				container.currentSource = container.pickNextSource();
				AppLogger.verbose(DuoduoAdContainer.TAG, "next ad source = " + container.currentSource);
				if (container.currentSource == null) {
					if (container.domobView != null) {
						container.domobView.setVisibility(View.GONE);
					}
					if (container.baiduView != null) {
						container.baiduView.setVisibility(View.GONE);
					}
					if (container.duoduoView != null) {
						container.duoduoView.setVisibility(View.GONE);
					}
					if (container.tencentView != null) {
						container.tencentView.setVisibility(View.GONE);
					}
					if (container.bannerView != null) {
						container.bannerView.setVisibility(View.GONE);
					}
                    if (container.taobaoView != null) {
                        container.taobaoView.setVisibility(View.GONE);
                    }
					
					// Any earlier timer is cancelled first, so at most one retry is pending.
					// RetryAdTimerTask posts 1104 after 10000 ms, which runs pickNextSource again.
					if (null != container.retryTimer) {
						container.retryTimer.cancel();
						container.retryTimer = null;
					}
					container.retryTimer = new Timer();
					
					container.retryTimer.schedule(new RetryAdTimerTask(this), 10000);
				}
				else {
					container.showCurrentSource();
				}
				
				break;
			}
			default:
				break;
		}
	}
}
