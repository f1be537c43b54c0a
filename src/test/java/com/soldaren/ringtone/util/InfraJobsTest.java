/*
 * Drives the app's background jobs against a local HTTP server whose root URL comes from
 * StandIns.start(). The jobs are config fetch, update download, push handling, client logs, hot
 * keywords and app family lists, and APK download. Each test starts a job, then blocks in
 * TestApp.await on a condition that marks the job as done, and only then reads its effects. Those
 * effects are files under the app directories, preferences, posted notifications, started
 * activities, and the requests AppServer recorded. setUp creates the directories and grabs the
 * notification shadow. Tests that depend on singletons reset them first, because the singletons
 * outlive a single test.
 */
package com.soldaren.ringtone.util;

import static com.soldaren.ringtone.util.AppConfig.AdSource.BAIDU;
import static com.soldaren.ringtone.util.AppConfig.AdSource.DOMOB;
import static com.soldaren.ringtone.util.AppConfig.AdSource.DUODUO;
import static com.soldaren.ringtone.util.AppConfig.AdSource.TAOBAO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.DataListener;
import com.soldaren.ringtone.data.HotKeyManager;
import com.soldaren.ringtone.data.SoftwareManager;
import com.soldaren.ringtone.kernel.HttpUtils;
import com.soldaren.ringtone.service.PushService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import server.AppServer;
import server.StandIns;

/** Issue 3's jobs 1-5 and 8 against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InfraJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server root ends in a slash, and every expected URL below is built by appending a path
	 * to it.
	 */
	private final String base = StandIns.start();
	/**
	 * This is the shadow of the system notification manager, so a test can fetch a posted
	 * notification by its id and read its content intent.
	 */
	private ShadowNotificationManager notes;

	@Before
	public void setUp() {
		AppDirManager.createDirs(); // as the splash does
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void configIsFetchedSavedAndAnnounced() throws Exception {
		// Dropping the singleton makes getInstance build a fresh config, so values and listeners
		// left by an earlier test cannot satisfy the checks.
		AppConfig.releaseInstance();
		AppConfig config = AppConfig.getInstance();
		int[] calls = { 0 };
		// a listener that leaves once told does not keep the next one from hearing it
		config.addConfigListener(new ConfigListener() {
			@Override
			public void onConfigLoaded() {
				config.removeConfigListener(this);
			}
		});
		// This counting listener is added after the one that removes itself. If a removal during
		// notification skipped the next listener, calls would stay 0 and the await below would not
		// be met.
		config.addConfigListener(() -> calls[0]++);
		config.loadServerConfig();
		TestApp.await(() -> calls[0] == 1);
		assertTrue(new File(AppDirManager.getConfigPath(AppDirManager.ConfigFile.CONFIG)).length() > 0);
		assertEquals("2.3.0", config.getConfigValue(AppConfig.UPDATE_VERSION_KEY));
		assertEquals(base + "apk/RingDD_2.3.0.apk", config.getConfigValue(AppConfig.UPDATE_URL_KEY));
		assertEquals(base.substring(7, base.length() - 1), config.getConfigValue(AppConfig.BCS_DOMAIN_NAME_KEY));
		// The push URL is checked in the preferences, where loading the config stores it, not
		// through getConfigValue.
		assertEquals(base + "?type=push", PrefsHelper.getStringWithDefault(app, "push_function_url", ""));
		// The ad sources are collected in the order getAdOrders returns them, so the assertion
		// checks the order as well as the membership.
		List<AppConfig.AdSource> order = new ArrayList<AppConfig.AdSource>();
		for (AppConfig.AdOrder ad : config.getAdOrders()) {
			order.add(ad.source);
		}
		assertEquals(Arrays.asList(DUODUO, DOMOB, BAIDU, TAOBAO), order); // tencent's duration 0 keeps it out
	}

	@Test
	public void updateResumesItsDownloadAndOffersTheInstaller() throws Exception {
		String url = base + "apk/RingDD_2.3.0.apk";
		// The whole APK is fetched directly so its tail can be compared with what UpdateTask
		// appends.
		byte[] apk = HttpUtils.httpGet(url);
		File file = new File(FileCache.getCacheDir() + "ringdd_2.3.0.apk");
		// an earlier run got 10000 bytes (zeros here: a fresh download would overwrite them)
		Files.write(file.toPath(), new byte[10000]);
		// The two preference keys, the file name plus ":total" and plus ":current", record a
		// download stopped at 10000 of apk.length bytes. UpdateTask is expected to continue from
		// byte 10000.
		PrefsHelper.putLong(app, "ringdd_2.3.0.apk:total", apk.length);
		PrefsHelper.putLong(app, "ringdd_2.3.0.apk:current", 10000);
		new UpdateTask(app, url).execute();
		TestApp.await(() -> notes.getNotification(0x784) != null);
		byte[] got = Files.readAllBytes(file.toPath());
		// The first 10000 bytes are still zeros, which shows the task appended to the file instead
		// of starting over. The rest must match the server's bytes from offset 10000 on.
		assertArrayEquals(new byte[10000], Arrays.copyOf(got, 10000));
		assertArrayEquals(Arrays.copyOfRange(apk, 10000, apk.length), Arrays.copyOfRange(got, 10000, got.length));
		// The success notification's content intent is the installer intent: the APK MIME type,
		// pointing at the cached file.
		Intent install = shadowOf(notes.getNotification(0x784).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());

		// A URL with nothing behind it must end in the other notification, 0x783, whose intent
		// carries update_fail = "yes".
		new UpdateTask(app, base + "nothing/RingDD.apk").execute();
		TestApp.await(() -> notes.getNotification(0x783) != null);
		assertEquals("yes", shadowOf(notes.getNotification(0x783).contentIntent).getSavedIntent().getStringExtra("update_fail"));
	}

	@Test
	public void pushShowsTheMessageAppliesConfigAndFetchesTheStartAd() throws Exception {
		// The service is created and started with flags 0 and start id 1, as the system would
		// start it once.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		File startAd = new File(AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "startad_1.png");
		// Three effects arrive independently, so the test waits for all of them: notification
		// 3004, the start ad image in the cache, and check_msg_interval moving from its default
		// 240 to 300.
		TestApp.await(() -> notes.getNotification(3004) != null && startAd.exists()
				&& PrefsHelper.getInt(app, "check_msg_interval", 240) == 300);
		Intent open = shadowOf(notes.getNotification(3004).contentIntent).getSavedIntent();
		assertEquals("search", open.getStringExtra("action"));
		assertEquals("夏天", open.getStringExtra("para"));
		// The defaults 72 and 0 differ from the expected values, so these checks show the push
		// reply was written to preferences, not merely read back.
		assertEquals(48, PrefsHelper.getInt(app, "push_sleep_hour", 72));
		assertEquals(1, PrefsHelper.getInt(app, "pref_start_ad_ver", 0));
		assertTrue(new File(AppDirManager.getConfigPath(AppDirManager.ConfigFile.AD_CONFIG)).exists());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// After handling the push, a phone state listener of class CallStateListener must be
		// registered with the TelephonyManager.
		assertEquals("CallStateListener", shadowOf(phone).getListener().getClass().getSimpleName());
	}

	@Test
	public void clientLogIsSentOnceADayAndActivationReported() throws Exception {
		// This logs a search so the next send has content the test can look for.
		ClientLogger.getInstance().logSearch("夏天", "input");
		// the next start, more than a day after the last send
		TestApp.clearStatic(ClientLogger.class, "instance");
		// Nothing else is called before the wait, so creating the logger is what triggers the
		// daily send that sets send_client_log_time.
		ClientLogger logger = ClientLogger.getInstance();
		TestApp.await(() -> !PrefsHelper.getStringWithDefault(app, "send_client_log_time", "").isEmpty());
		// lastContent reads the newest "clog" request the server received, which must carry the
		// logged keyword.
		assertTrue(lastContent("clog").contains("夏天"));

		logger.logRealActive();
		// The activation report is sent in the background; isActivated turning true marks it as
		// done.
		TestApp.await(logger::isActivated);
		assertTrue(lastContent("realact").startsWith("|REALACT:ACTIVE|"));
	}

	@Test
	public void hotKeywordsAndFamilyComeFromTheServerThenFromTheCache() throws Exception {
		// Deleting both cache files forces the first round of the loop to reach the server, so the
		// second round can only succeed from the cache the first one wrote.
		new File(FileCache.getCacheDir() + "hotkey.tmp").delete();
		new File(FileCache.getCacheDir() + "duoduo_family.tmp").delete();
		int[] status = { -1 };
		// The listener only records the status code. A value of -1 means not reported yet, which
		// is why status is reset before each refresh and the await waits for status >= 0.
		DataListener<Object> listener = (data, s) -> status[0] = s;
		// Round one expects MSG_LOADED and round two MSG_FROM_CACHE. Running the same count and
		// item checks in both rounds shows the cached copy matches the server's.
		for (int expected : new int[] { HotKeyManager.MSG_LOADED, HotKeyManager.MSG_FROM_CACHE }) {
			status[0] = -1;
			HotKeyManager keys = new HotKeyManager(null);
			// The method reference adapts the shared DataListener to the listener type setListener
			// takes.
			keys.setListener(listener::onStatusChanged);
			keys.refresh();
			TestApp.await(() -> status[0] >= 0);
			assertEquals(expected, status[0]);
			assertEquals(8, keys.getCount());
			assertEquals("好声音", keys.getKeyword(0).text);

			status[0] = -1;
			SoftwareManager family = new SoftwareManager();
			family.setListener(listener::onStatusChanged);
			family.refresh();
			TestApp.await(() -> status[0] >= 0);
			assertEquals(expected, status[0]);
			assertEquals(3, family.getCount());
			assertEquals(base + "apk/Wallpaper.apk", family.getSoftware(1).url);
		}
	}

	@Test
	public void apkDownloadLandsInTheCacheAndInstalls() throws Exception {
		String url = base + "apk/Recommend.apk";
		DownloadManager.getInstance(app).startDownload(url, "推荐应用");
		// peek leaves the started activity in the queue so getNextStartedActivity can take it on
		// the next line.
		TestApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the install intent's URI must hold exactly the bytes the server serves
		// for this URL.
		assertArrayEquals(HttpUtils.httpGet(url), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The download reports an "event" request whose detail is the URL. The test waits for it,
		// then requires its status to be "success".
		TestApp.await(() -> AppServer.received("event").stream().anyMatch(e -> url.equals(e.get("detail"))));
		assertEquals("success", AppServer.received("event").stream().filter(e -> url.equals(e.get("detail"))).findFirst().get().get("status"));
	}

	/**
	 * Returns the content field of the newest request of this type. If none has arrived, get(-1)
	 * throws instead of returning null.
	 */
	private static String lastContent(String type) {
		List<Map<String, String>> got = AppServer.received(type);
		return got.get(got.size() - 1).get("content");
	}
}
