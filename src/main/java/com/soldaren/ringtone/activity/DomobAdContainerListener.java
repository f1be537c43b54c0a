/*
 * Passes DOMOB banner events to the container's handler. a(DomobAdView) posts ready (1105) once,
 * and b(DomobAdView) posts an error (1106) on every call. a() starts a new thread that reports a
 * click, and b() only logs.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;

import cn.domob.android.ads.DomobAdView;

class DomobAdContainerListener implements cn.domob.android.ads.p {
	final DuoduoAdContainer container;
	/**
	 * Cleared by the first a(DomobAdView) call, so each listener posts at most one ready message.
	 */
	boolean awaitingReady;
	
	DomobAdContainerListener(DuoduoAdContainer container) {
		this.container = container;
		awaitingReady = true;
	}
	
	@Override
	public void a(final DomobAdView adView) {
		if(awaitingReady) {
            awaitingReady = false;
			// 1105: ad ready
			Message msg = container.handler.obtainMessage(1105, AppConfig.AdSource.DOMOB);
			container.handler.sendMessage(msg);
		}
	}

	@Override
	public void a() {
		AppLogger.verbose(DuoduoAdContainer.TAG, "Domob Landing Page Opening");
		new Thread(new DomobClickRunnable(this)).start();
	}

	@Override
	public void b() {
		AppLogger.verbose(DuoduoAdContainer.TAG, "Domob Landing Page Closed.");
	}

	@Override
	public void b(final DomobAdView adView) {
		// 1106: ad error
		Message msg = container.handler.obtainMessage(1106, AppConfig.AdSource.DOMOB);
		container.handler.sendMessage(msg);
		AppLogger.verbose(DuoduoAdContainer.TAG, "Domob Failed to receive fresh Ad.");
	}
}
