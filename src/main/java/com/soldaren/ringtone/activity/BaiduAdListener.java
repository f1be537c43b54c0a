/*
 * Turns the ad view's callbacks into messages for the container's handler. The first onAdReady
 * posts 1105 with the BAIDU source, and every onAdFailed posts 1106. The remaining callbacks only
 * write a log line.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;
import android.util.Log;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;

import org.json.JSONObject;

class BaiduAdListener implements AdViewListener {
	final DuoduoAdContainer container;
	/**
	 * Starts true and is cleared by the first onAdReady, so later ready callbacks on the same view
	 * post nothing more. Nothing in this class sets it back.
	 */
	boolean awaitingReady;
	
	BaiduAdListener(DuoduoAdContainer container) {
		this.container = container;
		awaitingReady = true;
	}
	
	@Override
	public void onAdSwitch() {
		Log.w("", "onAdSwitch");
	}

	@Override
	public void onAdShow(JSONObject info) {
		Log.w("", "onAdShow " + info.toString());	
	}
	
	@Override
	public void onAdReady(AdView adView) {
		AppLogger.verbose(DuoduoAdContainer.TAG, "onAdReady baidu");
		if (awaitingReady) {
			awaitingReady = false;
			Message msg = container.handler.obtainMessage(1105, AppConfig.AdSource.BAIDU);
			container.handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onAdFailed(String reason) {
		// Failures are not gated by awaitingReady, so each one is posted. The handler acts on it
		// only while BAIDU is the current source and the container is not stopped.
		Message msg = container.handler.obtainMessage(1106, AppConfig.AdSource.BAIDU);
    	container.handler.sendMessage(msg);
		AppLogger.verbose(DuoduoAdContainer.TAG, "onAdFailed baidu");
	}
	
	@Override
	public void onAdClick(JSONObject info) {
		Log.w("", "onAdClick " + info.toString());
	}
	
	@Override
	public void onVideoStart() {
		Log.w("", "onVideoStart");		
	}

	@Override
	public void onVideoFinish() {
		Log.w("", "onVideoFinish");
	}

	@Override
	public void onVideoClickAd() {
		Log.w("", "onVideoFinish");
	}

	@Override
	public void onVideoClickClose() {
		Log.w("", "onVideoFinish");
	}

	@Override
	public void onVideoClickReplay() {
		Log.w("", "onVideoFinish");
	}

	@Override
	public void onVideoError() {
		Log.w("", "onVideoFinish");
	}
	
}
