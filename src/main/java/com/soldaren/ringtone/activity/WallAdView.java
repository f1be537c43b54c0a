/*
 * Builds a paged ad-wall screen inside the hosting Activity, which must be an Activity because
 * every findViewById casts the context. setupViews finds the tab group, indicator points and
 * ViewPager in the layout. It then creates the pages: an optional game web page, the taobao wall
 * and a DomobWall app wall. AppConfig picks the start page. Page selection keeps the matching tab,
 * currentType and lazy loading in step, and each web wall loads its content once, on the first
 * selection while on screen.
 */
package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.ExchangeViewManager;

import java.util.ArrayList;

public class WallAdView {
	Context context;
	private DomobWall domobWall;
	private RelativeLayout taobaoView;
	private WebView taobaoWebView;
	private WebView gameWebView;
	private RadioGroup adTypeGroup;
	ViewPager adPager;
	private ArrayList<View> pageViews;
	static final String TAG = WallAdView.class.getSimpleName();
	
	/**
	 * Set before loading, so each web wall's content is requested at most once per WallAdView.
	 */
	private boolean taobaoLoaded = false;
	private boolean gameLoaded = false;
	
	/**
	 * True only when AppConfig gives a non-empty game_url1. The game page then becomes page 0 and
	 * moves every other page up by one.
	 */
	boolean hasGameWall;
	ImageView leftPoint, rightPoint;
	
	/**
	 * Built once at construction from the device MAC address and device id. It is loaded only by
	 * the web variant of the taobao wall.
	 */
	private String taobaoUrl = "http://w.m.taobao.com/api/wap?slot_id=YOUR_SLOT_ID&" +
			"resource_type=itemlist" + "&mc=" + AppInfoUtils.getMacAddress() + "&device_id=" 
			+ AppInfoUtils.getDeviceId();
	private String gameUrl = "http://sportal.np.mobilem.360.cn/lite/list?from=ad_273&cate=2";
	private static final String EXCHANGE_OPEN_ID = "YOUR_EXCHANGE_OPEN_ID"; 
	private AdWallType currentType;
	/**
	 * Each key embeds getVersionWithChannel(), so a new version or channel reads the default 0
	 * again and the indicator points show again.
	 */
	static final String appPressedKey = "pref_ad_app_pressed_" + AppInfoUtils.getVersionWithChannel();
	static final String businessPressedKey = "pref_ad_business_pressed_" + AppInfoUtils.getVersionWithChannel();
	static final String gamePressedKey = "pref_ad_game_pressed_" + AppInfoUtils.getVersionWithChannel();
	private RelativeLayout taobaoSdkView;
	
	public WallAdView(Context context) {
		pageViews = new ArrayList<View>();
		currentType = AdWallType.ebusiness;
		this.context = context;
		this.setupViews();
	}
	
	public void setupViews() {
		adTypeGroup = (RadioGroup) ((Activity)context).findViewById(R.id.radiogroup_ad_type);
		String game_url = AppConfig.getInstance().getConfigValue("game_url1");
		if (!TextUtils.isEmpty(game_url)) {
			hasGameWall = true;
			gameUrl = game_url;
		}
		else {
			// With no game wall, the second radio button is removed and the first is relabelled.
			// That leaves two tabs whose indexes match the two pages, taobao at 0 and domob at 1.
			adTypeGroup.removeViewAt(1);
			RadioButton button = (RadioButton) adTypeGroup.getChildAt(0);
			button.setText(R.string.ebusiness_wall_title);
			hasGameWall = false;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		leftPoint = (ImageView) ((Activity)context).findViewById(R.id.iv_ad_left_point);
		rightPoint = (ImageView) ((Activity)context).findViewById(R.id.iv_ad_right_point);
		
		domobWall = new DomobWall(context);
		domobWall.init(false, null, 0);
		
		taobaoView = (RelativeLayout) inflater.inflate(R.layout.taobao_adwall_layout, null);
		taobaoWebView = (WebView) taobaoView.findViewById(R.id.taoBaoViewWeb);
		AlimmContext.getAliContext().init(context);
		taobaoSdkView = (RelativeLayout)taobaoView.findViewById(R.id.taoBaoView);
		// taobao_wall_type picks which of two stacked views is visible. Only the "web" variant
		// gets its WebView set up here; otherwise the SDK container shows and loadTaobaoWall fills
		// it later.
		if (!this.useTaobaoSdk()) {
			setupWebView(taobaoWebView);
			
			taobaoWebView.setVisibility(View.VISIBLE);
			taobaoSdkView.setVisibility(View.INVISIBLE);
		}
		else {
			taobaoSdkView.setVisibility(View.VISIBLE);
			taobaoWebView.setVisibility(View.INVISIBLE);
		}

		
		
		// The game WebView is always inflated and set up, even when hasGameWall is false and it
		// never becomes a page.
		gameWebView = (WebView) inflater.inflate(R.layout.game_adwall_layout, null);
		setupGameWebView(gameWebView);
		
		// Page order is [game], taobao, domob, the same as the tabs from left to right: indexes
		// 0–2 with a game wall, 0–1 without.
		if (hasGameWall) {
			pageViews.add(gameWebView);
		}
		pageViews.add(taobaoView);
		pageViews.add(domobWall);
		
		adPager = (ViewPager)((Activity) context).findViewById(R.id.vAdPager);
		adPager.setAdapter(new ViewPagerAdapter(pageViews));
		adPager.setOnPageChangeListener(new MyOnPageChangeListener());
		

		// Maps ad_wall_default to a start page. For example, "ebusiness" picks page 1 with a game
		// wall and page 0 without one. Any value other than ebusiness or game picks the app wall
		// at page 2 or page 1.
		String ad_type = AppConfig.getInstance().getConfigValue("ad_wall_default");
		if (ad_type.equalsIgnoreCase("ebusiness")) {
			currentType = AdWallType.ebusiness;
			if (PrefsHelper.getInt(context, appPressedKey, 0) == 0) {
				rightPoint.setVisibility(View.VISIBLE);
			}
			
			if (hasGameWall) {
				adPager.setCurrentItem(1, true);	
				if (PrefsHelper.getInt(context, gamePressedKey, 0) == 0) {
					leftPoint.setVisibility(View.VISIBLE);
				}
			}
			else {
				adPager.setCurrentItem(0, true);
				// setCurrentItem(0) on a pager already at 0 reports no page change. The first tab
				// is therefore clicked directly.
				adTypeGroup.getChildAt(0).performClick();
			}
		}
		else if (ad_type.equalsIgnoreCase("game")) {
			// Without a game wall page 0 is the Taobao wall.
			currentType = hasGameWall ? AdWallType.game : AdWallType.ebusiness;
			adPager.setCurrentItem(0, true);
			if (PrefsHelper.getInt(context, appPressedKey, 0) == 0) {
				rightPoint.setVisibility(View.VISIBLE);
			}
		}
		else {
			currentType = AdWallType.app;
			if (hasGameWall) {
				adPager.setCurrentItem(2, true);
				if (PrefsHelper.getInt(context, gamePressedKey, 0) == 0) {
					leftPoint.setVisibility(View.VISIBLE);
				}
			}
			else {
				adPager.setCurrentItem(1, true);
			}
		}

		
		// Registered last, so the tab clicks made during setup, here and through onPageSelected,
		// do not reach WallAdTabCheckListener.
		adTypeGroup.setOnCheckedChangeListener(new WallAdTabCheckListener(this));
	}
	
	/**
	 * Used only for the web variant of the taobao wall. It differs from setupGameWebView only in
	 * the touch listener and WebViewClient classes it installs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WallAdTouchListener(this));
		webView.setWebViewClient(new WallAdUrlClient(this));
	}
	
	private void setupGameWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WallAdTouchFocusListener(this));
		webView.setWebViewClient(new WallAdWebViewClient(this));
	}

	public static enum AdWallType {
		game,
		ebusiness,
		app
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			AppLogger.verbose(TAG, "page selected: " + position);
			// Tab index equals page index, because setupViews trimmed the tabs when there is no
			// game wall. Clicking the tab at position keeps the tabs in step with swipes.
			adTypeGroup.getChildAt(position).performClick();
			// A page loads only if its view is on screen; isShown() needs the view and all its
			// ancestors visible. Without a game wall the game WebView is never attached, so it
			// never loads from here.
			if (position == 0 && !gameLoaded && gameWebView.isShown()) {
				loadGameWall();
			}
			// The taobao page is index 1 with a game wall and 0 without. For example,
			// hasGameWall=false and position 0 loads the taobao wall.
			if (position == (hasGameWall ? 1 : 0) && !taobaoLoaded && taobaoView.isShown()) {
				loadTaobaoWall();
			}
			
			// currentType changes, and event names are passed on, only while the tab group is on
			// screen. A selection made while it is hidden leaves currentType as it was.
			if (adTypeGroup.isShown()) {
				switch (position) {
				case 0:
					if (hasGameWall) {
						currentType = AdWallType.game;
						if (adTypeGroup.isShown()) {
							AppLogger.verbose("ad", "log game");
							com.umeng.a.f.b(context, "USER_SEE_GAME");
						}
					}
					else {
						currentType = AdWallType.ebusiness;
						if (adTypeGroup.isShown()) {
							AppLogger.verbose("ad", "log ebusiness");
							ExchangeViewManager.reportEntranceImpression(EXCHANGE_OPEN_ID);
							com.umeng.a.f.b(context, "USER_SEE_EBUSINESS_WALL");
						}
					}
					break;
				case 1:
					if (hasGameWall) {
						currentType = AdWallType.ebusiness;
						if (adTypeGroup.isShown()) {
							AppLogger.verbose("ad", "log ebusiness");
							ExchangeViewManager.reportEntranceImpression(EXCHANGE_OPEN_ID);
							com.umeng.a.f.b(context, "USER_SEE_EBUSINESS_WALL");
						}
					}
					else {
						currentType = AdWallType.app;
						// Every selection of the app page calls domobWall.refresh(), whereas the
						// web walls load only once.
						domobWall.refresh();
						if (adTypeGroup.isShown()) {
							AppLogger.verbose("ad", "log app");
							com.umeng.a.f.b(context, "USER_SEE_APPWALL");
						}
					}
					break;
				case 2:
					currentType = AdWallType.app;
					domobWall.refresh();
					if (adTypeGroup.isShown()) {
						AppLogger.verbose("ad", "log app");
						com.umeng.a.f.b(context, "USER_SEE_APPWALL");
					}
					break;
				}
			}
		}
	}
	
	public AdWallType getCurrentType() {
		return currentType;
	}
	
	/**
	 * The flag is set before any work. A call that returns early because WindowManager is null
	 * still counts as loaded, so later calls return at once.
	 */
	@SuppressLint({ "InlinedApi", "ShowToast" })
	public void loadTaobaoWall() {
		if (taobaoLoaded) {
			return;
		}
		taobaoLoaded = true;
		
		if (!this.useTaobaoSdk()) {
	        AppLogger.verbose(TAG, "taobao web view begin load");
			taobaoWebView.loadUrl(taobaoUrl);
	        AppLogger.verbose(TAG, "taobao web view finish load");
		}
		else {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if(wm == null) return;
			
			AppLogger.verbose(TAG, "taobao sdk view begin load");
			ExchangeDataService dataService = new ExchangeDataService(EXCHANGE_OPEN_ID);
			final ExchangeViewManager viewManager = new ExchangeViewManager(context, dataService);

			// The manager attaches its views to taobaoSdkView; this method keeps no reference to
			// the manager or the data service.
			viewManager.addView(taobaoSdkView, null);

			AppLogger.verbose("ad", "log ebusiness in loadEBusinessWall");
			ExchangeViewManager.reportEntranceImpression(EXCHANGE_OPEN_ID);
	        AppLogger.verbose(TAG, "taobao sdk view finish load");

		}
	}
	
	/**
	 * Any taobao_wall_type other than "web", compared ignoring case, selects the SDK variant.
	 */
	private boolean useTaobaoSdk() {
		String taobao_type = AppConfig.getInstance().getConfigValue("taobao_wall_type");
		return !taobao_type.equalsIgnoreCase("web");
	}
	
	/**
	 * Loads gameUrl, which is game_url1 when hasGameWall is true; once gameLoaded is set, later
	 * calls do nothing.
	 */
	public void loadGameWall() {
		if (gameLoaded){
			return;
		}
		gameLoaded = true;
		gameWebView.loadUrl(gameUrl);
	}
}
