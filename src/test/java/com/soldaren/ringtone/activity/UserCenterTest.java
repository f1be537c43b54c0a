/*
 * Checks sign-in and sign-out in UserCenterActivity against AppServer, whose static maps are
 * seeded before a sign-in. A sign-in click runs the oauth path, saves uid, name and platform in
 * prefs, then syncs favourites and made rings in both directions. Before each test, ShareManager
 * is rebuilt on a fresh activity and the UserRingCollect and UserRingMake singletons are released,
 * so no list carries over. The umeng.stub.oauth system property selects a failing sign-in outcome
 * and is cleared after every test.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.ShareManager;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.StandIns;

/** Issue 7 jobs: sign in from the user center (through the Umeng sign-in stand-in), what follows, sign out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserCenterTest {
	static {
		// as on Android, a URL's content is its stream whatever its type (the JVM decodes images with AWT instead)
		try {
			// A content handler factory can be set only once per JVM. A second call throws Error,
			// which is swallowed below, so loading this class again does no harm.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// what the splash and the main activity do first
		AppDirManager.createDirs();
		// getInstance() without a context returns the current manager or null. An existing one is
		// released before a new one is built on a fresh activity.
		if (ShareManager.getInstance() != null) {
			ShareManager.getInstance().release();
		}
		ShareManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		// Releasing both list singletons makes the next getInstance start from the local state
		// only.
		UserRingCollect.getInstance().release();
		UserRingMake.getInstance().release();
	}

	@After
	public void tearDown() {
		// Cleared so that an outcome chosen in one test does not reach the next.
		System.clearProperty("umeng.stub.oauth");
	}

	UserCenterActivity open() {
		return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
	}

	/**
	 * Copies the rids in list order. The await conditions call this repeatedly while the sync
	 * runs.
	 */
	static List<String> rids(RingDataSource list) {
		List<String> rids = new ArrayList<String>();
		for (int i = 0; i < list.getRingCount(); i++) {
			rids.add(list.getRing(i).rid);
		}
		return rids;
	}

	/** A ring the user made and uploaded from another phone: on the server only. */
	static void madeOnServer(String uid, String rid) {
		Map<String, String> made = new HashMap<String, String>();
		made.put("rid", rid);
		made.put("name", "我的作品");
		made.put("artist", uid);
		made.put("duration", "12");
		made.put("playcnt", "0");
		made.put("url", StandIns.start() + "ring/1003.mp3");
		// Replaces whatever the server held for that uid with exactly this one ring, in a mutable
		// list the server can append to.
		AppServer.madeRings.put(uid, new ArrayList<Map<String, String>>(Arrays.asList(made)));
	}

	@Test
	public void signInWithQqSavesTheAccountAndClosesWith777() throws Exception {
		UserCenterActivity center = open();
		assertEquals(View.VISIBLE, center.loginPanel.getVisibility());
		center.findViewById(R.id.user_center_qq).performClick();
		// Sign-in finishes in the background, so the test waits for the activity to finish and
		// then reads its result code.
		TestApp.await(() -> center.isFinishing());
		assertEquals(777, shadowOf(center).getResultCode());
		assertEquals("qq_qq_user", PrefsHelper.getString(app, "user_uid"));
		assertEquals("QQ用户", PrefsHelper.getString(app, "user_name"));
		assertEquals("qq", PrefsHelper.getString(app, "user_platform"));
		assertEquals("QQ用户", center.userNameText.getText().toString());
		assertEquals(View.VISIBLE, center.logoutPanel.getVisibility());
		assertEquals(View.INVISIBLE, center.loginPanel.getVisibility());
		// The avatar is saved in the cache dir under the uid as its file name and fills in later.
		File avatar = new File(AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + "qq_qq_user.png");
		TestApp.await(() -> avatar.length() > 0);
	}

	@Test
	public void signInMergesFavouritesAndFetchesMadeRings() throws Exception {
		RingData local = new RingData();
		local.rid = "1001";
		local.name = "清晨的风";
		// A favourite saved before sign-in, known only locally.
		UserRingCollect.getInstance().addRing(local);
		AppServer.favourites.put("sina_sina_user", new ArrayList<String>(Arrays.asList("1002")));
		madeOnServer("sina_sina_user", "900500");

		open().findViewById(R.id.user_center_sina).performClick();
		// local-only ring uploaded, server-only ring added; the account's made ring listed
		TestApp.await(() -> AppServer.favourites.get("sina_sina_user").contains("1001"));
		// After the merge the local list holds both the local-only ring (1001) and the server-only
		// ring (1002).
		TestApp.await(() -> rids(UserRingCollect.getInstance()).containsAll(Arrays.asList("1001", "1002")));
		TestApp.await(() -> rids(UserRingMake.getInstance()).contains("900500"));
	}

	@Test
	public void signOutClearsTheAccountAndGoesBackToLocalLists() throws Exception {
		AppServer.favourites.put("renren_renren_user", new ArrayList<String>(Arrays.asList("1049")));
		madeOnServer("renren_renren_user", "900501");
		open().findViewById(R.id.user_center_renren).performClick();
		TestApp.await(() -> rids(UserRingCollect.getInstance()).contains("1049") && rids(UserRingMake.getInstance()).contains("900501"));
		// a ring made while signed in, set as ringtone, and the account's made ring set as alarm
		UserRingMake made = UserRingMake.getInstance();
		MakeRingData mine = new MakeRingData();
		mine.name = "本机录音";
		mine.filePath = AppDirManager.getDirPath(AppDirManager.DirType.RECORDINGS) + "本机录音.mp3";
		made.addRing(mine);
		// onResult codes 1 and 4 select the local ring and the server's ring. These are the
		// selections the sync must carry over.
		made.onResult(1, "本机录音", "");
		made.onResult(4, "我的作品", "");
		// the next sync puts the local ring first; the selections follow their rings
		made.onLogin();
		// After the sync the local ring is index 0 and the server ring index 1. The phone
		// selection follows its ring to 0 and the alarm selection to 1.
		TestApp.await(() -> made.getRing(0).name.equals("本机录音") && made.getPhoneSel() == 0 && made.getAlarmSel() == 1);

		UserCenterActivity center = open();
		assertEquals(View.VISIBLE, center.logoutPanel.getVisibility());
		assertEquals("RENREN用户", center.userNameText.getText().toString());
		center.findViewById(R.id.user_center_logout).performClick();
		// Sign-out writes "" rather than removing the key. A sign-in that never happened reads
		// null, as the last test shows.
		assertEquals("", PrefsHelper.getString(app, "user_uid"));
		assertEquals("", PrefsHelper.getString(app, "user_name"));
		assertEquals(View.VISIBLE, center.loginPanel.getVisibility());
		assertEquals(View.INVISIBLE, center.logoutPanel.getVisibility());
		assertEquals("用户登录", center.userNameText.getText().toString());
		assertFalse(rids(UserRingCollect.getInstance()).contains("1049"));
		assertFalse(rids(UserRingMake.getInstance()).contains("900501"));
		// With the server ring gone, the phone selection stays on the local ring at 0, and the
		// alarm selection, whose ring left the list, becomes -1.
		assertEquals(0, made.getPhoneSel());
		assertEquals(-1, made.getAlarmSel());
		center.findViewById(R.id.user_center_close).performClick();
		assertTrue(center.isFinishing());
	}

	@Test
	public void aCancelledOrFailedSignInLeavesNoAccount() throws Exception {
		UserCenterActivity center = open();
		// Each outcome is tried in the same activity. None of them may save an account, leave a
		// progress dialog or finish the screen.
		for (String outcome : new String[] { "cancel", "error", "nouid" }) {
			System.setProperty("umeng.stub.oauth", outcome);
			center.findViewById(R.id.user_center_qq).performClick();
			// Gives the sign-in thread time to post its outcome before the looper runs it.
			Thread.sleep(100);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			// getString returns null here because no uid was ever saved in this test.
			assertNull(PrefsHelper.getString(app, "user_uid"));
			assertNull(center.progressDialog);
			assertNull(ShadowDialog.getLatestDialog()); // no "fetching the user" progress either
			assertEquals(View.VISIBLE, center.loginPanel.getVisibility());
			assertFalse(center.isFinishing());
		}
	}
}
