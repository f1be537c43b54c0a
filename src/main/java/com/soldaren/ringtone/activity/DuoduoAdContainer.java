/*
 * Runs a rotating banner slot, 50dp high. start adds one hidden child per ad source, reads the
 * ordered source list from AppConfig, registers for config reloads and posts message 1104 to the
 * handler. pickNextSource walks that list in a cycle to the next enabled source and records it in
 * currentOrder. showCurrentSource then makes only that source's view visible and arms a one-shot
 * timer for the next switch. The handler, the readiness flags and both timers are shared with
 * separately defined listener and task classes, and destroy stops all of them.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ConfigListener;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.ExchangeViewManager;

import java.util.ArrayList;
import java.util.Timer;

import cn.domob.android.ads.DomobAdView;

/**
 * 底部横幅广告：按服务器配置的顺序（AppConfig.getAdOrders）轮流显示多盟、百度、腾讯、淘宝和自有广告，
 * 每个广告显示配置的时长（秒），未启用的广告平台跳过。
 */
public class DuoduoAdContainer extends RelativeLayout implements ConfigListener {
	static final String TAG = DuoduoAdContainer.class.getSimpleName();
	private static final String TAOBAO_SLOT_ID = "YOUR_SLOT_ID";
	/**
	 * Cleared by destroy. onConfigLoaded checks it for null, so a config reload that arrives after
	 * destroy posts nothing.
	 */
	Handler handler = new AdMessageHandler(this);
	boolean domobReady, baiduReady, tencentReady, taobaoReady;
	boolean stopped = false;
	AppConfig.AdSource currentSource;
	ArrayList<AppConfig.AdOrder> adOrders;
	View domobView, baiduView, duoduoView, tencentView, bannerView, taobaoView;
	Timer retryTimer;
	private Timer nextTimer;
	private AppConfig.AdOrder currentOrder;

	public DuoduoAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		Context context = getContext();
		adOrders = AppConfig.getInstance().getAdOrders();
		AppConfig.getInstance().addConfigListener(this);

		DomobAdView domob = new DomobAdView(context);
		domob.setAdEventListener(new DomobAdContainerListener(this));
		domobView = addAdView(domob);
		com.baidu.mobads.AdView baidu = new com.baidu.mobads.AdView(context);
		baidu.setListener(new BaiduAdListener(this));
		baiduView = addAdView(baidu);
		com.qq.e.ads.AdView tencent = new com.qq.e.ads.AdView(context);
		tencent.setAdListener(new TencentAdListener(this));
		tencentView = addAdView(tencent);
		duoduoView = addAdView(new DuoduoAdView(context));
		RelativeLayout taobao = new RelativeLayout(context);
		new ExchangeViewManager(context, new ExchangeDataService(TAOBAO_SLOT_ID)).addView(taobao, null);
		taobaoView = addAdView(taobao);
		// The taobao view counts as ready as soon as it is added. The other three flags start
		// false, so their views stay hidden until something sets them.
		taobaoReady = true;

		handler.sendEmptyMessage(1104);
	}

	private View addAdView(View view) {
		view.setVisibility(View.GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(50)));
		return view;
	}

	/**
	 * 配置更新后重新读取广告顺序
	 */
	@Override
	public void onConfigLoaded() {
		if (handler != null) {
			handler.sendEmptyMessage(1103);
		}
	}

	/**
	 * 按顺序取下一个启用的广告平台，没有则返回null
	 */
	AppConfig.AdSource pickNextSource() {
		// indexOf gives -1 when currentOrder is null or not in the list, so the scan starts at
		// element 0. Example with 3 orders and currentOrder at index 2: i runs 1..3 and checks
		// indices 0, 1 and 2. The current order is tried last, and it is picked again when it is
		// the only enabled one. An empty list skips the loop and returns null.
		int index = adOrders.indexOf(currentOrder);
		for (int i = 1; i <= adOrders.size(); i++) {
			AppConfig.AdOrder order = adOrders.get((index + i) % adOrders.size());
			if (isEnabled(order.source)) {
				currentOrder = order;
				return order.source;
			}
		}
		currentOrder = null;
		return null;
	}

	private static boolean isEnabled(AppConfig.AdSource source) {
		switch (source) {
		case DOMOB:
			return AppInfoUtils.isDomobAdEnabled();
		case BAIDU:
			return AppInfoUtils.isBaiduAdEnabled();
		case TENCENT:
			return AppInfoUtils.isTencentAdEnabled();
		case TAOBAO:
			return AppInfoUtils.isTaobaoAdEnabled();
		case DUODUO:
			return AppInfoUtils.isDuoduoAdEnabled();
		default:
			return false;
		}
	}

	/**
	 * 显示当前广告（已就绪时），隐藏其它广告，并在显示时长后切换到下一个
	 */
	void showCurrentSource() {
		View current = null;
		// ready stays true for DUODUO and for any unlisted source, and these always use duoduoView
		// with no readiness check.
		boolean ready = true;
		switch (currentSource) {
		case DOMOB:
			current = domobView;
			ready = domobReady;
			break;
		case BAIDU:
			current = baiduView;
			ready = baiduReady;
			break;
		case TENCENT:
			current = tencentView;
			ready = tencentReady;
			break;
		case TAOBAO:
			current = taobaoView;
			ready = taobaoReady;
			break;
		default:
			current = duoduoView;
			break;
		}
		for (View view : new View[] { domobView, baiduView, tencentView, taobaoView, duoduoView }) {
			// All five view fields are dereferenced, so this must not run before start has created
			// them. A source that is not ready leaves the whole slot blank for its time, while the
			// timer still moves on.
			view.setVisibility(view == current && ready ? View.VISIBLE : View.GONE);
		}

		int duration = 30;
		// A null currentOrder or a non-numeric duration also lands in the catch and keeps the
		// 30-second default. A duration of "15" gives a 15000 ms delay.
		try {
			duration = Integer.parseInt(currentOrder.duration);
		} catch (Exception e) {
		}
		// Cancelling first keeps at most one switch pending when this runs again before the old
		// timer fires.
		if (nextTimer != null) {
			nextTimer.cancel();
		}
		nextTimer = new Timer();
		nextTimer.schedule(new NextAdTimerTask(this), duration * 1000L);
	}

	public void destroy() {
		stopped = true;
		AppConfig.getInstance().removeConfigListener(this);
		if (nextTimer != null) {
			nextTimer.cancel();
		}
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		if (duoduoView != null) {
			((DuoduoAdView) duoduoView).timer.cancel();
		}
		if (handler != null) {
			// Drops any messages still queued, such as the 1104 posted by start.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 多盟广告被关闭时上报
	 */
	class AdContainerCallback {
		void onAdClosed() {
			new Thread(new DomobCloseRunnable(this)).start();
		}
	}
}
