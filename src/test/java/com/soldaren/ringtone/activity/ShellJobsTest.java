/*
 * Drives the app's shell in Robolectric. Each test starts the splash activity, waits for it to
 * finish, then builds the main activity from the intent the splash started. It waits until the
 * first home list has rings before acting on tabs, menus, dialogs or launch intents. The helpers
 * read the controller and main fields that start sets, so every test that touches main calls start
 * first, and a second call replaces both. Background work is polled with TestApp.await, and the
 * main looper is idled by hand after clicks whose effects are posted.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.activity.makering.MakeRingActivity;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.service.PushService;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 9's jobs: the start, the five tabs, menu, more options, launch intents, update, browser, ads, make-ring, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShellJobsTest {
	/**
	 * Robolectric's application for the test. Its shadow records started and stopped services,
	 * broadcasts, popups and bound connections, which the tests read back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start and replaced on each call, so pause, newIntent, resume and destroy always act
	 * on the latest main activity.
	 */
	private ActivityController<RingToneDuoduoActivity> controller;
	private RingToneDuoduoActivity main;

	/**
	 * Registers the binder of a freshly created PlayerService for that component name, so the main
	 * activity's bindService gets a binder for it.
	 */
	@Before
	public void setUp() {
		// the host's part: PlayerService's binder
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				Robolectric.buildService(PlayerService.class).create().get().onBind(null));
	}

	/** The launcher activity until it hands over, then the main screen with the home list loaded. */
	private void start(Intent launch) throws Exception {
		// setup runs create, start and resume. The hand-over happens later, so the test polls
		// until the splash finishes itself.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
		TestApp.await(splash::isFinishing);
		// The main activity is built from exactly the intent the splash started, so any extras the
		// launch passed on reach it.
		controller = Robolectric.buildActivity(RingToneDuoduoActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = controller.get();
		// The home list loads in the background. Until it holds at least one ring, item and tab
		// checks would act on an empty list.
		TestApp.await(() -> count(home()) > 0);
	}

	private RingListView home() {
		// Page 0 of the homepage pager is taken as the first home list. The cast expects that
		// child to be a RingListView.
		return (RingListView) main.homepageScene.pager.getChildAt(0);
	}

	private static int count(RingListView view) {
		// ringList is null before the first load and is counted as 0, so await conditions can poll
		// this before the load without a NullPointerException.
		return view.ringList == null ? 0 : view.ringList.getCount();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private static void clickItem(AdapterView<?> view, int position) {
		// Passes null as the row view and the position as the id, so the item listener gets only
		// position information.
		view.performItemClick(null, position, position);
	}

	private String header() {
		return main.headerText.getText().toString();
	}

	/** The feedback SDK's page is open; closed again. */
	private static void feedbackPageOpens() {
		// Uses the latest alert dialog Robolectric recorded, checks that it is showing under the
		// title 意见反馈, and dismisses it before the caller goes on.
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(page.isShowing());
		assertEquals("意见反馈", shadowOf(page).getTitle().toString());
		page.dismiss();
	}

	private static AlertDialog answer(int message, int button) throws Exception {
		// The dialog may appear only after background work, so the helper waits until the latest
		// alert's message equals the given string resource. Older dialogs with other messages do
		// not match.
		TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(RuntimeEnvironment.getApplication().getString(message)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// After the click, the main looper is idled so that anything the button posted runs before
		// the caller asserts.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// Returned so a caller can later tell this dialog apart from a newer one.
		return dialog;
	}

	/** The server's config (kept as the app saved it) with one change, read again. */
	private static void serverConfig(String from, String to) throws Exception {
		// Waits for the first config load, so the file on disk is the one the app saved before it
		// is edited.
		TestApp.await(() -> AppConfig.getInstance().isLoaded());
		File config = new File(AppDirManager.getConfigPath(AppDirManager.ConfigFile.CONFIG));
		// Plain text replace over the whole file. If from does not occur, the file is written back
		// unchanged.
		java.nio.file.Files.write(config.toPath(), TestApp.read(config).replace(from, to).getBytes("UTF-8"));
		// Releasing the singleton and calling getInstance again makes AppConfig read the edited
		// file.
		AppConfig.releaseInstance();
		AppConfig.getInstance();
	}

	@Test
	public void startGoesThroughTheSplashToTheHomeLists() throws Exception {
		start(new Intent());
		// The splash starts PushService, and it is the first entry in the started-service queue.
		// Binding PlayerService in setUp is not a start, so it does not appear here.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Waits until the loaded config reports update_version 2.3.0 before the home tab is
		// checked.
		TestApp.await(() -> "2.3.0".equals(AppConfig.getInstance().getConfigValue("update_version")));
		assertTrue(main.homepageButton.isChecked());
		assertEquals(app.getString(R.string.homepage_header), header());
		// the stand-in's list 1 (60 rings), first page of 25, most played first
		assertEquals(25, count(home()));
		assertEquals("武侠风云", home().ringList.getRing(0).name);
		// 60 rings with only 25 loaded leaves further pages, so hasMore is true.
		assertTrue(home().ringList.isHasMore());
	}

	@Test
	public void startAdFromPushShowsOnTheNextStart() throws Exception {
		// This first splash only starts PushService, and no ad image is cached yet.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// the push service the splash started fetches push.xml with its <startad>
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The ad image lands in the CACHE dir as startad_1.png. The next splash can show the ad
		// only once this file exists.
		File image = new File(AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "startad_1.png");
		TestApp.await(image::exists);
		// A second splash, built after the image exists, is the one that shows the ad.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(splash.adShown);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_apk_download).getVisibility());
		splash.findViewById(R.id.splash_ad_image).performClick();
		Intent web = shadowOf(splash).getNextStartedActivity();
		// The ad page is under the address from server.StandIns.start() and is tagged
		// from=startad. The mc value is not checked.
		assertTrue(web.getStringExtra("url").startsWith(server.StandIns.start() + "web/startad.html?from=startad&mc="));
		// back from the ad page the main screen opens
		shadowOf(splash).receiveResult(web, 0, null);
		// The result from the ad page finishes the splash and starts the main activity.
		assertTrue(splash.isFinishing());
		assertEquals(RingToneDuoduoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingCardShowsItsDialogInsteadOfTheMainScreen() throws Exception {
		String home = AppDirManager.getDirPath(AppDirManager.DirType.HOME); // kept by the classes that read it once
		// Clearing the cached dir makes AppDirManager look at storage again, which now reports
		// MEDIA_REMOVED.
		AppDirManager.cachedSoftDir = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The positive button on the missing-card dialog closes the splash, and no activity is
		// started after it.
		answer(R.string.sdcard_not_found, DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Puts the cached home dir back so that later tests in the same JVM see the earlier path.
		AppDirManager.cachedSoftDir = home;
	}

	@Test
	public void theFiveTabs() throws Exception {
		start(new Intent());
		// home: a ring plays
		com.soldaren.ringtone.player.PlayerManager.getInstance().setSupportAAC(true);
		// Every media source reports a 5000 ms duration, and AAC support is switched on, so
		// Robolectric's media player can prepare and play the clicked ring.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		clickItem(home().listView, 0);
		// Waits for the player service's status to reach 1 after the click, then checks that it
		// holds the clicked ring.
		TestApp.await(() -> main.playService.getStatus() == 1);
		// The current rid is turned into a string to compare it with RingData's rid field.
		assertEquals(home().ringList.getRing(0).rid, "" + main.playService.getCurrentRid());
		// categories: a category opens its list from the stand-in, back returns to the grid
		click(R.id.buttonCategory);
		// Categories arrive in the background. The grid is clicked only once the scene holds some.
		TestApp.await(() -> main.categoryScene.categories.size() > 0);
		clickItem((AdapterView<?>) main.findViewById(R.id.categoryGridView), 0);
		RingListView category = (RingListView) ((ViewGroup) main.findViewById(R.id.category_list_holder)).getChildAt(0);
		// The first category's list from the server has exactly five rings. Its name then becomes
		// the header.
		TestApp.await(() -> count(category) == 5);
		assertEquals(main.categoryScene.categories.get(0).name, header());
		click(R.id.backButton);
		ShadowLooper.idleMainLooper();
		// Back restores the category header and hides the back button again (INVISIBLE, not GONE).
		assertEquals(app.getString(R.string.category_header), header());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.backButton).getVisibility());
		// search: hot keywords, a search, back resets
		click(R.id.buttonSearch);
		AdapterView<?> hot = (AdapterView<?>) main.findViewById(R.id.hotKeywordGrid);
		TestApp.await(() -> hot.getCount() > 0);
		((EditText) main.findViewById(R.id.search_input)).setText("夏天");
		click(R.id.search_button);
		TestApp.await(() -> count(main.searchScene.searchResultView) > 0);
		// Every result must contain 夏天 in name plus artist. Because the check uses the
		// concatenation, a match spread across the two fields also passes.
		for (int i = 0; i < count(main.searchScene.searchResultView); i++) {
			RingData ring = main.searchScene.searchResultView.ringList.getRing(i);
			assertTrue(ring.name + ring.artist, (ring.name + ring.artist).contains("夏天"));
		}
		click(R.id.backButton);
		// Back from the results shows the hint panel again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_hint_panel).getVisibility());
		// my ringtone: three pages
		click(R.id.buttonMyRingtone);
		assertEquals(3, main.myRingtoneScene.viewPager.getAdapter().getCount());
		((ViewGroup) main.findViewById(R.id.my_ringtone_tabs)).getChildAt(1).performClick();
		assertEquals(1, main.myRingtoneScene.viewPager.getCurrentItem());
		// more options (no ad wall in the first two hours)
		click(R.id.buttonMoreOptions);
		// isShown needs the list and every ancestor to be visible, so this also proves the options
		// scene replaced the previous tab.
		assertTrue(main.findViewById(R.id.more_options_list).isShown());
		assertEquals(app.getString(R.string.more_options_header), header());
	}

	@Test
	public void menuItems() throws Exception {
		start(new Intent());
		// The menu key opens a popup window, and its list is found through the latest popup
		// Robolectric recorded.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list);
		// The menu positions run: 0 user center, 1 market page, 2 feedback, 3 clear cache, 4
		// about, 5 continuous-play toggle.
		clickItem(items, 0);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		clickItem(items, 1);
		assertEquals("market://details?id=com.soldaren.ringtone", shadowOf(main).getNextStartedActivity().getDataString());
		clickItem(items, 2);
		feedbackPageOpens();
		// clear cache: a cached ring file that nothing plays or keeps goes
		clickItem(items, 3);
		// Clearing the cache asks first. Success is seen only through the toast, which comes after
		// background work.
		answer(R.string.clean_cache_confirm, DialogInterface.BUTTON_POSITIVE);
		TestApp.await(() -> app.getString(R.string.clean_cache_suc).equals(ShadowToast.getTextOfLatestToast()));
		clickItem(items, 4);
		Intent about = shadowOf(main).getNextStartedActivity();
		// The about intent is run in its own activity to read its version text. That text must
		// match the installed version, 2.2.0.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("视频铃声 V2.2.0", ((android.widget.TextView) page.findViewById(R.id.about_version)).getText().toString());
		page.findViewById(R.id.about_back).performClick();
		assertTrue(page.isFinishing());
		// Reads the setting before the click, so the check holds whichever value it starts from:
		// position 5 must flip it.
		boolean continuous = AppInfoUtils.isContinuousPlayEnabled();
		clickItem(items, 5);
		assertEquals(!continuous, AppInfoUtils.isContinuousPlayEnabled());
	}

	@Test
	public void moreOptions() throws Exception {
		start(new Intent());
		click(R.id.buttonMoreOptions);
		ListView options = (ListView) main.findViewById(R.id.more_options_list);
		// Without the ad wall there are three entries: feedback, about and clear cache, in that
		// order.
		assertEquals(3, options.getAdapter().getCount());
		clickItem(options, 0);
		feedbackPageOpens();
		clickItem(options, 1);
		assertTrue(main.findViewById(R.id.about_info_panel).isShown());
		assertEquals(app.getString(R.string.about_info_header), header());
		// Back on the about panel returns to the options list rather than leaving the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(options.isShown());
		clickItem(options, 2);
		answer(R.string.clean_cache_confirm, DialogInterface.BUTTON_POSITIVE);
		TestApp.await(() -> app.getString(R.string.clean_cache_suc).equals(ShadowToast.getTextOfLatestToast()));
		// a family app's download resumed at byte 10 from a server that sends the whole file: that file
		File soft = new File(FileCache.getCacheDir() + "soft.apk");
		// Ten zero bytes make a partial file, so the download resumes from byte 10.
		java.nio.file.Files.write(soft.toPath(), new byte[10]);
		// The options list's item listener is the MoreOptionsController, which also performs the
		// downloads.
		MoreOptionsController more = (MoreOptionsController) options.getOnItemClickListener();
		// The server ignores the resume offset and sends the whole page. downloadFile must
		// therefore replace the ten bytes, not append to them, so the file ends up equal to the
		// served page.
		assertTrue(more.downloadFile(server.StandIns.start() + "web/soft.apk", soft.getPath(), 10));
		assertEquals("<html><body><h1>soft.apk</h1></body></html>", TestApp.read(soft));
	}

	@Test
	public void pushAndCailingLaunchesOpenTheirTabsOnce() throws Exception {
		// the first start from the launcher asks for the cailing shortcut; a start from that shortcut asks for none
		start(new Intent(Intent.ACTION_MAIN));
		// Exactly one INSTALL_SHORTCUT broadcast comes after the launcher start.
		assertEquals(1, shortcuts().size());
		Intent shortcut = shortcuts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashScreenActivity.class.getName(), shortcut.getComponent().getClassName());
		// Starting again replaces controller and main. The first main activity is left running as
		// it was.
		start(shortcut);
		// Still one, because the launch from the shortcut sent no further shortcut broadcast.
		assertEquals(1, shortcuts().size());
		ShadowLooper.idleMainLooper();
		// The shortcut launch moves the home pager to page 2 once posted work has run.
		assertEquals(2, main.homepageScene.pager.getCurrentItem());
		// a push notification's search (the system pauses the activity, hands over the intent, resumes it)
		controller.pause().newIntent(new Intent(app, RingToneDuoduoActivity.class).putExtra("action", "search")
				.putExtra("para", "夏天")).resume();
		// The new intent leads to message 1131 being queued on the main handler. Advancing the
		// looper one second lets that delayed message run.
		TestApp.await(() -> main.handler.hasMessages(1131));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(main.searchButton.isChecked());
		TestApp.await(() -> count(main.searchScene.searchResultView) > 0);
		assertEquals("夏天", ((EditText) main.findViewById(R.id.search_input)).getText().toString());
		// a later resume replays neither launch
		controller.pause().resume();
		// The sleep gives background threads time to post anything a replay would queue, before
		// two seconds of looper time run it.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The search tab stays checked, so neither launch was handled a second time.
		assertTrue(main.searchButton.isChecked());
	}

	/**
	 * Collects, in sending order, every broadcast with the launcher's INSTALL_SHORTCUT action.
	 * Robolectric keeps all broadcasts of the test, so the count includes every earlier start in
	 * it.
	 */
	private java.util.List<Intent> shortcuts() {
		java.util.List<Intent> asked = new java.util.ArrayList<Intent>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				asked.add(sent);
			}
		}
		return asked;
	}

	@Test
	public void newerVersionOffersTheUpdateDownload() throws Exception {
		start(new Intent());
		// The loaded config's update version is newer than the installed one, so the update dialog
		// appears. Positive starts the download.
		answer(R.string.has_update_hint, DialogInterface.BUTTON_POSITIVE);
		// The download is saved in the cache dir under a name built from the offered version:
		// ringdd_2.3.0.apk.
		File apk = new File(FileCache.getCacheDir() + "ringdd_2.3.0.apk");
		// The download counts as running once the apk has bytes and a notification is posted.
		TestApp.await(() -> apk.length() > 0 && shadowOf((android.app.NotificationManager) app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().size() > 0);
		// 2.10.0 is newer than the installed 2.2.0 too
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		// As plain strings, 2.10.0 would sort below 2.2.0, because '1' comes before '2'. After
		// this reload, onConfigLoaded must still offer the update.
		serverConfig("ver=\"2.3.0\"", "ver=\"2.10.0\"");
		main.onConfigLoaded();
		ShadowLooper.idleMainLooper();
		// The update is offered as a new dialog object, not the earlier one.
		assertTrue(offered != ShadowAlertDialog.getLatestAlertDialog());
		// The negative button declines this second offer.
		answer(R.string.has_update_hint, DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void bannerOpensTheBrowserAndApkLinksDownload() throws Exception {
		start(new Intent());
		click(R.id.buttonCategory);
		AdapterView<?> banners = (AdapterView<?>) main.findViewById(R.id.recommend_adv);
		TestApp.await(() -> banners.getCount() > 0);
		// banners loaded again: still one dot per banner
		main.handler.sendEmptyMessage(1136);
		ShadowLooper.idleMainLooper();
		assertEquals(main.categoryScene.banners.size(), main.categoryScene.bannerHintPanel.getChildCount());
		clickItem(banners, 2); // method=web
		Intent web = shadowOf(main).getNextStartedActivity();
		String base = server.StandIns.start();
		assertEquals(base + "web/event.html", web.getStringExtra("url"));
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		// The browser activity loads the url extra it was started with.
		assertEquals(base + "web/event.html", shadowOf(browser.webView).getLastLoadedUrl());
		// An apk link followed in the browser is downloaded, not loaded. Recommend.apk is saved in
		// the cache dir as recommend.apk.
		new WebViewUrlClient(browser).shouldOverrideUrlLoading(browser.webView, base + "apk/Recommend.apk");
		File apk = new File(FileCache.getCacheDir() + "recommend.apk");
		TestApp.await(() -> apk.length() > 0);
	}

	@Test
	public void adsRotateTheEnabledSourcesAndTheWallOpens() throws Exception {
		// two hours after the first start of this version ads show
		com.soldaren.ringtone.util.PrefsHelper.putLong(app, "first_start_time:" + AppInfoUtils.getVersionWithChannel(),
				System.currentTimeMillis() - 3 * 3600 * 1000L);
		start(new Intent());
		DuoduoAdContainer ads = (DuoduoAdContainer) main.findViewById(R.id.ad_container);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Waits until the config lists four ad orders and the container holds that very list (==
		// compares identity), so the rotation below uses the loaded config.
		TestApp.await(() -> AppConfig.getInstance().getAdOrders().size() == 4 && ads.adOrders == AppConfig.getInstance().getAdOrders());
		java.util.List<AppConfig.AdSource> shown = new java.util.ArrayList<AppConfig.AdSource>();
		for (int i = 0; i < 4; i++) {
			// Each 1104 message is handled directly rather than through the looper, and each one
			// leaves a current source. Four turns record four sources.
			ads.handler.handleMessage(ads.handler.obtainMessage(1104));
			shown.add(ads.currentSource);
		}
		// the config's order, tencent (duration 0) left out
		java.util.Collections.sort(shown);
		assertEquals(java.util.Arrays.asList(AppConfig.AdSource.DOMOB, AppConfig.AdSource.DUODUO, AppConfig.AdSource.BAIDU,
				AppConfig.AdSource.TAOBAO), shown);
		// its own ads: the stand-in's list, images shown in turn
		DuoduoAdView own = (DuoduoAdView) ads.duoduoView;
		// currentIndex turns non-negative once the container's own ad view shows its first image.
		TestApp.await(() -> own.currentIndex >= 0);
		assertEquals(2, own.adSource.getCount());
		// the ad wall instead of more options: Taobao's page, then Domob's wall
		click(R.id.buttonMoreOptions);
		assertTrue(main.findViewById(R.id.vAdPager).isShown());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.radiogroup_ad_type);
		assertEquals(2, tabs.getChildCount()); // no game wall configured
		tabs.getChildAt(1).performClick();
		// The wall view sits two parents above its entry button.
		DomobWall wall = (DomobWall) main.findViewById(R.id.domob_wall_entry).getParent().getParent();
		assertEquals(DomobWall.LoadState.ready, wall.loadState);
		main.findViewById(R.id.domob_wall_entry).performClick();
		assertTrue(wall.domobAdView.isShown());
		// a Domob wall with a progress bar: the bar goes once the data is ready
		DomobWall withProgress = new DomobWall(main);
		withProgress.init(true, null, 0);
		withProgress.refresh();
		// With init(true, …), refresh hides the progress bar once the data is ready.
		assertEquals(View.INVISIBLE, withProgress.progressBar.getVisibility());
		// a wall set to open on the app wall: Taobao's tab loads Taobao's page
		start(new Intent());
		// Adds an ad_wall item with default app just before the closing config tag.
		serverConfig("</config>", "<item name=\"ad_wall\" default=\"app\"/></config>");
		click(R.id.buttonMoreOptions);
		((ViewGroup) main.findViewById(R.id.radiogroup_ad_type)).getChildAt(0).performClick();
		android.webkit.WebView taobao = (android.webkit.WebView) main.findViewById(R.id.taoBaoViewWeb);
		// String.valueOf turns a missing URL into "null", so the check fails instead of throwing.
		assertTrue(String.valueOf(shadowOf(taobao).getLastLoadedUrl()).startsWith("http://w.m.taobao.com/"));
	}

	@Test
	public void makeRingButtonOpensTheMakerAndItsResultTheMadeRings() throws Exception {
		start(new Intent());
		click(R.id.btn_frame_record);
		Intent make = shadowOf(main).getNextStartedActivity();
		assertEquals(MakeRingActivity.class.getName(), make.getComponent().getClassName());
		// Result code 100 from the maker switches to the my ringtone tab and its third page (index
		// 2).
		shadowOf(main).receiveResult(make, 100, null);
		ShadowLooper.idleMainLooper();
		assertTrue(main.myRingtoneButton.isChecked());
		assertEquals(2, main.myRingtoneScene.viewPager.getCurrentItem());
	}

	@Test
	public void backOnHomeAsksThenClosesAndReleasesTheServices() throws Exception {
		start(new Intent());
		// Back on the home tab asks with the exit dialog instead of finishing at once.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		answer(R.string.exit_hint, DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// The rest of the lifecycle runs after finish, so the activity's teardown of the player
		// service happens here.
		controller.pause().stop().destroy();
		assertNull(PlayerManager.getInstance().getPlayerService());
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Nothing stays bound once the activity is destroyed.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
