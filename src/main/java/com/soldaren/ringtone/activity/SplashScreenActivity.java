/*
 * Startup screen. onCreate starts a SplashInitThread and the PushService, shows the configured
 * splash ad when there is one, and hands the chosen delay to a SplashCheckThread. The handler, the
 * timer with its task, and the ad flags are shared with those separately defined classes.
 * navigateToMain starts the main activity.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.ringtone.service.PushService;
import com.soldaren.ringtone.util.StartAdConfig;
import com.soldaren.videoringtone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动画面：检查SD卡、加载服务器配置，有开屏广告时显示广告，计时结束后进入主界面
 */
public class SplashScreenActivity extends Activity {
	static final String TAG = SplashScreenActivity.class.getSimpleName();
	Activity context = this;
	/** 已点击广告，计时结束后不再自动进入主界面 */
	boolean adClicked = false;
	boolean adShown = false;
	Handler splashHandler = new SplashHandler(this);
	Timer timer = new Timer();
	TimerTask timerTask = new SplashTimerTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new SplashInitThread(this).start();
		startService(new Intent(this, PushService.class));

		// 显示开屏广告，广告显示时间为配置的最短时间，否则等待1秒
		int delay = 0;
		StartAdConfig adConfig = StartAdConfig.getInstance();
		if (adConfig.shouldShowAd()) {
			ImageView adImage = (ImageView) findViewById(R.id.splash_ad_image);
			adImage.setImageDrawable(Drawable.createFromPath(adConfig.getImagePath()));
			adImage.setOnClickListener(new SplashAdClickListener(this, adConfig.getAdUrlWithParams()));
			if (!TextUtils.isEmpty(adConfig.getApkUrl())) {
				View downButton = findViewById(R.id.splash_apk_download);
				downButton.setVisibility(View.VISIBLE);
				downButton.setOnClickListener(new SplashApkDownloadClickListener(this));
			}
			adShown = true;
			// Without an ad, delay stays 0 when it is passed to SplashCheckThread.
			delay = adConfig.getMinTime();
		}
		new SplashCheckThread(this, delay).start();
	}

	/**
	 * 从广告页面返回后进入主界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 888 leads on to the main screen; results for other codes are ignored.
		if (requestCode == 888) {
			navigateToMain();
			// Finishing removes the splash screen from the back stack once the main screen has
			// started.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops timerTask from running after the activity is gone.
		timer.cancel();
	}

	void navigateToMain() {
		Intent intent = new Intent(this, RingToneDuoduoActivity.class);
		// Passes launch_type on unchanged; it is null when the starting intent had none.
		intent.putExtra("launch_type", getIntent().getStringExtra("launch_type"));
		startActivity(intent);
	}
}
