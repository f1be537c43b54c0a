/*
 * Shows the app's own banner ads as a clickable image. The constructor hooks itself to a
 * SoftwareManager backed by a cache file and starts a refresh. Each status other than a failed
 * load posts message 332 to the handler and logs the ad count on a new thread. indexOf maps a
 * picture URL to its position in that list, and showNextAd cycles through the downloaded images.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.soldaren.ringtone.data.DataListener;
import com.soldaren.ringtone.data.SoftwareManager;
import com.soldaren.ringtone.util.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自有广告：从服务器取广告列表（SoftwareManager），下载各广告图片后轮流显示，点击下载对应的应用。
 */
public class DuoduoAdView extends ImageView implements DataListener<SoftwareManager> {
	static final String TAG = DuoduoAdView.class.getSimpleName();
	Context context;
	SoftwareManager adSource = new SoftwareManager("duoduo_ad.tmp");
	Handler handler = new AdImageHandler(this);
	Drawable[] images;
	/** 当前显示的广告，小于0表示还没有显示 */
	int currentIndex = -1;
	boolean started = false;
	AdTracker adTracker = new AdTracker();
	/**
	 * Cancelled by DuoduoAdContainer.destroy.
	 */
	Timer timer = new Timer();
	TimerTask refreshTask = new AdRefreshTask(this);

	public DuoduoAdView(Context context) {
		super(context);
		this.context = context;
		setScaleType(ScaleType.FIT_XY);
		setOnClickListener(new AdClickListener(this));
		adSource.setListener(this);
		adSource.refresh();
	}

	/**
	 * 广告列表加载完成（网络或缓存）后开始下载图片
	 */
	@Override
	public void onStatusChanged(SoftwareManager data, int status) {
		// Every status other than MSG_LOAD_FAILED repeats both steps, so they run once per load
		// that does not fail.
		if (status != SoftwareManager.MSG_LOAD_FAILED) {
			handler.sendEmptyMessage(332);
			new Thread(new AdLoadLogTask(this, String.valueOf(adSource.getCount()))).start();
		}
	}

	int indexOf(String picUrl) {
		for (int i = 0; i < adSource.getCount(); i++) {
			if (adSource.getSoftware(i).pic.equals(picUrl)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 显示下一张已下载的广告图片
	 */
	void showNextAd() {
		// Example with 3 slots, currentIndex 2 and only slot 1 loaded: slot 0 is skipped and slot
		// 1 is shown. Starting from -1, the scan begins at slot 0. If every slot is null, nothing
		// changes.
		for (int i = 1; i <= images.length; i++) {
			int index = (currentIndex + i) % images.length;
			if (images[index] != null) {
				currentIndex = index;
				setImageDrawable(images[index]);
				return;
			}
		}
	}

	/** 下载完成的广告图片及其地址 */
	class AdImageResult {
		Drawable drawable;
		String url;

		AdImageResult(Drawable drawable, String url) {
			this.drawable = drawable;
			this.url = url;
		}
	}

	/** 记录广告展示 */
	class AdTracker {
		void logShow() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetUtils.logEvent("showad", "success", null);
				}
			}).start();
		}
	}
}
