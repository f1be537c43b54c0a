/*
 * Checks rules of the app's infrastructure against the local servers from StandIns: a hot-key
 * cache file over a day old is fetched again, the start ad is shown or downloaded only when the
 * app version falls inside its start_ver/end_ver window, and NetUtils.downloadFile resumes a
 * partial file with Range or rewrites it when the server sends the whole body. The startAd helper
 * builds the push XML for both the ad config and the push service, with a time window that always
 * includes now. JUnit builds a new instance for each test, so the field initialisers run again
 * each time.
 */
package com.soldaren.ringtone.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.HotKeyManager;
import com.soldaren.ringtone.kernel.HttpUtils;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.StartAdConfig;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIns;

/** Cache expiry, the start ad's version window, Range resume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InfraRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String base = StandIns.start();
	private final String cache = AppDirManager.getDirPath(AppDirManager.DirType.CACHE);

	@Before
	public void setUp() {
		AppDirManager.createDirs();
	}

	@Test
	public void aCacheOlderThanADayIsFetchedAgain() throws Exception {
		File file = new File(FileCache.getCacheDir() + "hotkey.tmp");
		Files.write(file.toPath(), "<root num=\"1\"><key txt=\"旧词\"/></root>".getBytes("UTF-8"));
		// Dated 25 hours back, past the one-day limit, so the cached "旧词" is not used.
		file.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		// -1 means no answer yet; the listener sets a non-negative status when loading ends.
		int[] status = { -1 };
		HotKeyManager keys = new HotKeyManager(null);
		keys.setListener((data, s) -> status[0] = s);
		keys.refresh();
		TestApp.await(() -> status[0] >= 0);
		assertEquals(HotKeyManager.MSG_LOADED, status[0]);
		// The first keyword comes from the server, not from the stale cache.
		assertEquals("好声音", keys.getKeyword(0).text);
	}

	@Test
	public void theStartAdShowsOnlyInsideItsVersionWindow() throws Exception {
		// app version 2.2.0; {start_ver, end_ver, shown}
		String[][] windows = { { "2.0.0", "2.2.0", "true" }, { "2.3.0", "", "false" }, { "", "2.1.0", "false" }, { "", "", "true" } };
		// The image for ad version 7 is placed in the cache under that version's name, so only the
		// window decides whether the ad shows.
		Files.write(new File(cache + "startad_7.png").toPath(), HttpUtils.httpGet(base + "img/startad.png"));
		String config = AppDirManager.getConfigPath(AppDirManager.ConfigFile.AD_CONFIG);
		for (String[] window : windows) {
			Files.write(new File(config).toPath(), startAd(window, 7).getBytes("UTF-8"));
			assertEquals(Boolean.parseBoolean(window[2]), StartAdConfig.getInstance().shouldShowAd());
			assertEquals(Boolean.parseBoolean(window[2]), new File(config).exists()); // a failed check drops the config
		}
		assertEquals(5, StartAdConfig.getInstance().getMinTime()); // min_time 9 is clamped

		// the push service fetches a start ad only inside the window
		PushService service = Robolectric.buildService(PushService.class).create().get();
		File push = new File(cache + "push.xml");
		// Points the push service at the local push.xml through a file URI.
		PrefsHelper.putString(app, "push_function_url", push.toURI().toString());
		for (String[] window : windows) {
			Files.write(push.toPath(), startAd(window, 8).getBytes("UTF-8"));
			// Removed before each run, so the file's presence afterwards shows whether this run
			// fetched it.
			new File(cache + "startad_8.png").delete();
			service.new PushTask().run();
			assertEquals(Boolean.parseBoolean(window[2]), new File(cache + "startad_8.png").exists());
			// Reset to 0 after each run, so every window starts from the same stored ad version.
			PrefsHelper.putInt(app, "pref_start_ad_ver", 0);
		}
	}

	@Test
	public void downloadsResumeWithRange() throws Exception {
		String url = base + "apk/Range.apk", path = cache + "range.apk";
		byte[] apk = HttpUtils.httpGet(url);
		// The first 5000 bytes are already on disk, so only the rest should be fetched.
		Files.write(new File(path).toPath(), Arrays.copyOf(apk, 5000));
		assertTrue(NetUtils.downloadFile(url, path, true));
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
		// The file is complete, so a second call returns false.
		assertFalse(NetUtils.downloadFile(url, path, true)); // nothing left to fetch
		// a server that ignores Range sends the whole file, which is written from the start
		String page = base + "web/page.html";
		// The page's server ignores Range, so the file is rewritten from byte 0 with the whole
		// page.
		assertTrue(NetUtils.downloadFile(page, path, true));
		assertArrayEquals(HttpUtils.httpGet(page), Files.readAllBytes(new File(path).toPath()));
	}

	private String startAd(String[] window, int ver) {
		// Hour-level times one day before and after now, so the time window always holds, and
		// min_time 9 is given for the clamp check.
		SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH");
		long now = System.currentTimeMillis();
		return "<push><startad start_ver=\"" + window[0] + "\" end_ver=\"" + window[1] + "\" start_time=\""
				+ hour.format(now - 86400000L) + "\" end_time=\"" + hour.format(now + 86400000L) + "\" ver=\"" + ver
				+ "\" min_time=\"9\" disable_src=\"\" url_big=\"" + base + "img/a.png\" url_small=\"" + base + "img/a.png\"/></push>";
	}
}
