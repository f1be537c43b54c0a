/*
 * Drives RingListView and related views against the local app server. It covers browsing a
 * category by pages, batches and areas; a search whose first try fails; playback controls on a
 * row; favourites; sharing; clearing cached downloads; the cailing menu; and the loader's paging
 * and file cache. setUp clears singletons that outlive a test, makes the device play AAC with 5 s
 * media, and creates the list view with a handler that records every message's object in titles.
 * Helpers read a row's status from whichever control is visible, switch the network off and on,
 * and wait on the adapter and player through TestApp.await.
 */
package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.activity.RingListView.ListState;
import com.soldaren.ringtone.activity.cailing.CailingMenu;
import com.soldaren.ringtone.data.CategoryRepository;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.data.RingListLoader.SourceType;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.DownloadSongInfo;
import com.soldaren.ringtone.util.FileCache;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingDownloadDatabase;
import com.soldaren.ringtone.util.ShareManager;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.DualSimHelper;
import com.soldaren.videoringtone.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.StandIns;

/** Issue 5's jobs from a ring list in an activity, against the app server's stand-in; then the list rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RingListJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Starting the servers here returns their base URL; the search test points the ringtone.server
	 * property elsewhere and then back to it.
	 */
	private final String base = StandIns.start();
	/**
	 * The area test looks here for the area name the view posts.
	 */
	private final List<Object> titles = new ArrayList<Object>();
	private Activity activity;
	private PlayerService service;
	private RingListView view;
	/**
	 * The network info saved when going offline, which going online restores.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		AppDirManager.createDirs(); // as the splash does
		// singletons outlive a test here: no downloads or favourites of an earlier one
		TestApp.clearStatic(RingDownloadDatabase.class, "instance");
		UserRingCollect.getInstance().release();
		// a device that plays AAC (its first-start test passed)
		PrefsHelper.putString(app, "PREF_SUPPORT_AAC", "true");
		com.soldaren.ringtone.player.PlayerManager.getInstance().setSupportAAC(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		PlayerService.setDialogShown(false); // no dialog left open
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the host's part (RingToneDuoduoActivity.onCreate): the SIM helper the rows ask, the bound player service
		DualSimHelper.getInstance(app);
		service = Robolectric.buildService(PlayerService.class).create().get();
		PlayerManager.getInstance().setPlayerService(service);
		// The handler runs on the main looper, so messages are recorded only while the looper is
		// idled, as await does.
		view = new RingListView(activity, true, true, new Handler(Looper.getMainLooper(), m -> titles.add(m.obj)));
		activity.setContentView(view);
	}

	private void show(RingListLoader list, int count) throws InterruptedException {
		view.setRingList(list);
		// The wait needs both the exact count and LIST_CONTENT, so show(..., 0) expects an empty
		// list that still reaches the content state.
		await(() -> view.adapter.getCount() == count && view.listState == ListState.LIST_CONTENT);
	}

	private void scrollToEnd() {
		// Scrolls to the last position, the footer, then advances the looper clock by 3 s so the
		// smooth scroll completes and the footer's load can start.
		view.listView.smoothScrollToPosition(view.listView.getCount() - 1);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.adapter.getCount(); i++) {
			names.add(((RingData) view.adapter.getItem(i)).name);
		}
		return names;
	}

	/** Taps a row, as the list view gets it. */
	private void tap(int pos) {
		// A null view is enough, since the list's item click listener receives the position as
		// both position and id.
		view.listView.performItemClick(null, pos, pos);
	}

	/** A row as the adapter draws it now; its buttons carry the adapter's listeners. */
	private View row(int pos) {
		// Each call inflates a fresh row, so it reflects the adapter's state at the moment of the
		// call.
		return view.adapter.getView(pos, null, view.listView);
	}

	/** The status widget a row shows: progress, play, pause or failed (0 = none). */
	private static int status(View row) {
		// The controls are checked in this order, and the first visible one is returned.
		for (int id : new int[] { R.id.ringitem_download_progress, R.id.ringitem_play, R.id.ringitem_pause, R.id.ringitem_failed }) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				return id;
		}
		return 0;
	}

	private void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// Call with true before false: the info saved here is what false restores.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	private ListView favourites() {
		// The favourites view replaces the ring list as content, and its ListView is returned for
		// tapping.
		UserCollectRingView favourites = new UserCollectRingView(activity);
		favourites.createView();
		activity.setContentView(favourites.getRootView());
		return (ListView) favourites.getRootView().findViewById(R.id.my_ringtone_like_list);
	}

	private RingDownloadDatabase downloads() {
		return RingDownloadDatabase.getInstance(app);
	}

	private void playRow(int pos) throws InterruptedException {
		tap(pos);
		String rid = ((RingData) view.adapter.getItem(pos)).rid;
		// The row's rid is a numeric string compared with the service's int rid; the wait ends
		// when that ring is current with status 1.
		await(() -> service.getCurrentRid() == Integer.parseInt(rid) && service.getStatus() == 1);
	}

	@Test
	public void browsesACategoryListByPagesBatchesAndAreas() throws Exception {
		view.setRingList(new RingListLoader(SourceType.list, "1", false, ""));
		// Right after setRingList the view is loading, and its first page holds 25 rings.
		assertEquals(ListState.LIST_LOADING, view.listState);
		await(() -> view.adapter.getCount() == 25);
		// scrolling to the footer loads the next page, up to the stand-in's 60 rings
		scrollToEnd();
		await(() -> view.adapter.getCount() == 50);
		scrollToEnd();
		await(() -> view.adapter.getCount() == 60);
		scrollToEnd();
		// After the last page the footer shows the total instead of loading more.
		assertEquals("共60首铃声", ((TextView) view.findViewById(R.id.get_more_text)).getText().toString());
		List<String> hottest = names().subList(0, 25);
		// changeBatch replaces the list with 25 rings that must differ from the first page.
		activity.findViewById(R.id.changeBatch).performClick();
		await(() -> view.adapter.getCount() == 25);
		assertNotEquals(hottest, names());
		activity.findViewById(R.id.changeArea).performClick();
		AreaPickerDialog picker = (AreaPickerDialog) ShadowDialog.getLatestDialog();
		// The second area in the picker is chosen; the view posts its name as a title, lists that
		// area's two rings, and stores the area under user_area.
		picker.listView.performItemClick(null, 1, 1);
		await(() -> titles.contains("北京"));
		assertEquals(Arrays.asList("正在开车", "小城故事多"), names());
		assertEquals("北京", PrefsHelper.getStringWithDefault(app, "user_area", ""));
	}

	@Test
	public void searchListsTheMatchingRingsNothingOrTheFailedPanel() throws Exception {
		// a server out of reach: the failed panel, whose tap retries
		System.setProperty("ringtone.server", "http://127.0.0.1:1/");
		view.setRingList(new RingListLoader(SourceType.search, "风&src=input", "input"));
		await(() -> view.listState == ListState.LIST_FAILED);
		// The property is restored before the retry, so the retry reaches the server.
		System.setProperty("ringtone.server", base);
		view.getChildAt(1).performClick(); // the failed panel
		// The retry lists five matches, and each name must contain 风.
		await(() -> view.adapter.getCount() == 5);
		for (String name : names()) {
			assertTrue(name, name.contains("风"));
		}
		// A query with no match must still end in LIST_CONTENT, with zero rows.
		show(new RingListLoader(SourceType.search, "无此铃声&src=input", "input"), 0);
	}

	@Test
	public void playsARingFromItsRowWithPauseResumeRetryAndNext() throws Exception {
		show(new RingListLoader(SourceType.list, "1", false, ""), 25);
		offline(true);
		tap(0);
		// Offline, the tap ends in status 5, and the row shows its failed control.
		await(() -> service.getStatus() == 5);
		assertEquals(R.id.ringitem_failed, status(row(0)));
		offline(false);
		// Tapping the failed control retries: the row shows progress at once, then plays once the
		// download is done.
		row(0).findViewById(R.id.ringitem_failed).performClick();
		assertEquals(R.id.ringitem_download_progress, status(row(0)));
		await(() -> service.getStatus() == 1);
		int rid = service.getCurrentRid();
		DownloadSongInfo song = downloads().getDownloadInfo(rid);
		// The file's length must equal the recorded total size, so the whole ring was saved.
		assertEquals(song.totalSize, new File(song.getFilePath()).length());
		assertEquals(R.id.ringitem_pause, status(row(0)));
		row(0).findViewById(R.id.ringitem_pause).performClick();
		// Pause and play act at once: status 2 and then 1 are read without waiting.
		assertEquals(2, service.getStatus());
		assertEquals(R.id.ringitem_play, status(row(0)));
		row(0).findViewById(R.id.ringitem_play).performClick();
		assertEquals(1, service.getStatus());
		// with the player service gone (its main screen destroyed) the selected row draws with no control
		PlayerManager.getInstance().setPlayerService(null);
		assertEquals(0, status(row(0)));
		PlayerManager.getInstance().setPlayerService(service);
		// at the end the next row plays (continuous play), unless the pref is off
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Within 6 s of looper time the 5 s ring ends; position 1 is then selected and plays, and
		// row 0 loses its control.
		await(() -> view.selectedPos == 1 && service.getStatus() == 1);
		assertEquals(0, status(row(0)));
		// With preference_continuous_play set to 0, the end of the next ring leaves status 3 and
		// row 1 showing play.
		PrefsHelper.putInt(app, "preference_continuous_play", 0);
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(3, service.getStatus());
		assertEquals(R.id.ringitem_play, status(row(1)));
	}

	@Test
	public void likedRingIsKeptListedPlayedAndDeleted() throws Exception {
		show(new RingListLoader(SourceType.list, "1", false, ""), 25);
		// Row 2 is played first, then its second button likes it.
		playRow(2);
		RingData ring = (RingData) view.adapter.getItem(2);
		row(2).findViewById(R.id.ring_item_button1).performClick();
		assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
		File xml = new File(AppDirManager.getConfigPath(AppDirManager.ConfigFile.USER_RING));
		// The test waits until the favourites file has content and the server has a ringaction
		// report for this rid.
		await(() -> xml.length() > 0 && AppServer.received("ringaction").stream().anyMatch(q -> q.get("rid").equals(ring.rid)));
		assertTrue(TestApp.read(xml).contains("rid=\"" + ring.rid + "\""));
		// Every report for this rid must give src "1".
		for (Map<String, String> report : AppServer.received("ringaction")) {
			if (report.get("rid").equals(ring.rid))
				assertEquals("1", report.get("src")); // the list it was liked from
		}
		// the favourites view, as after a restart (read back from the database)
		UserRingCollect.getInstance().release();
		ListView list = favourites();
		assertEquals(1, list.getAdapter().getCount());
		// One idle is enough for the tapped favourite to show its pause control.
		list.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(R.id.ringitem_pause, status(row));
		row.findViewById(R.id.ring_item_button1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, UserRingCollect.getInstance().getCount());
		UserRingCollect.getInstance().release();
		assertEquals(0, UserRingCollect.getInstance().getCount());
	}

	@Test
	public void sharesAFavouriteWithTheLinkFromTheStandIn() throws Exception {
		// ShareManager is released and rebuilt with this activity, and any share popup left open
		// is dismissed.
		if (ShareManager.getInstance() != null) {
			ShareManager.getInstance().release();
		}
		ShareManager.getInstance(activity); // the host's part
		SharePopupDialog.dismissShare();
		RingData ring = new RingData();
		ring.rid = "1002";
		ring.name = "夏日海边";
		UserRingCollect.getInstance().addRing(ring);
		UserRingCollect.getInstance().release(); // a restart: read back from the database, without links
		ListView list = favourites();
		list.performItemClick(null, 0, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ring_item_button0).performClick();
		SharePopupDialog dialog = (SharePopupDialog) ShadowDialog.getLatestDialog();
		// The link is filled in asynchronously and must be the server base followed by
		// ring/1002.mp3.
		await(() -> dialog.ringUrl != null);
		assertEquals(base + "ring/1002.mp3", dialog.ringUrl);
		((GridView) dialog.findViewById(R.id.share_grid_view)).performItemClick(null, 0, 0); // 微信
		// lastShare records the last share: its platform, the music url, and content that names
		// the ring.
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.lastShare.platform);
		assertEquals(dialog.ringUrl, ((UMusic) UMSocialService.lastShare.media).url);
		assertTrue(UMSocialService.lastShare.content.contains("夏日海边"));
	}

	@Test
	public void clearingTheCacheKeepsThePlayingAndFavouriteRings() throws Exception {
		show(new RingListLoader(SourceType.list, "1", false, ""), 25);
		// Rows 0 to 2 are played, so all three are downloaded, and row 1 is also liked.
		playRow(0);
		playRow(1);
		row(1).findViewById(R.id.ring_item_button1).performClick(); // like
		playRow(2);
		int[] rids = new int[3];
		for (int i = 0; i < 3; i++) {
			rids[i] = Integer.parseInt(((RingData) view.adapter.getItem(i)).rid);
		}
		File first = new File(downloads().getDownloadInfo(rids[0]).getFilePath());
		assertTrue(first.exists());
		// The call must remove row 0's record and file while keeping row 1, a favourite, and row
		// 2, which is playing.
		downloads().cleanInvalidRecords();
		assertNull(downloads().getDownloadInfo(rids[0]));
		assertFalse(first.exists());
		assertTrue(new File(downloads().getDownloadInfo(rids[1]).getFilePath()).exists());
		assertTrue(new File(downloads().getDownloadInfo(rids[2]).getFilePath()).exists());
	}

	@Test
	public void cailingButtonOfACailingRingOpensTheCailingMenu() throws Exception {
		// a China Mobile SIM; the host's part: the China Mobile SDK and the cailing provider
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234500005");
		// Cleared so that the new subscriber id is read; it is cleared again at the end so later
		// tests read theirs.
		TestApp.clearStatic(AppInfoUtils.class, "isCmccCache");
		ChinaMobileSdk.getInstance(app);
		CaiLingProvider.getInstance(app);
		show(new RingListLoader(SourceType.list, "1", false, ""), 25);
		int pos = 0;
		// Finds the first ring that has a cailing id; if the page had none, the loop would run
		// past the end.
		while (((RingData) view.adapter.getItem(pos)).cailingId.isEmpty()) {
			pos++;
		}
		// The row is selected first, and then its fourth button must be visible and open a popup.
		tap(pos);
		View button = row(pos).findViewById(R.id.ring_item_button3);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		// The menu singleton is destroyed so its popup does not carry over into other tests.
		CailingMenu.getInstance(activity).destroy();
		TestApp.clearStatic(AppInfoUtils.class, "isCmccCache");
	}

	/**
	 * Joins each ring's rid, links, bitrates, cailing id, flags and price in order, so two loaders
	 * compare equal only when every ring matches field by field.
	 */
	private static String links(RingListLoader list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			RingData r = list.getRing(i);
			sb.append(Arrays.asList(r.rid, r.album, r.mp3Path, r.mp3Bitrate, r.aacPath, r.aacBitrate, r.ringPath, r.ringBitrate, r.cailingId, r.isNew, r.price, r.hasMedia));
		}
		return sb.toString();
	}

	@Test
	public void pagesOf25UntilHasmoreEndsAndTheCacheReadsBackUntilItExpires() throws Exception {
		RingListLoader loader = new RingListLoader(SourceType.list, "1", false, "");
		// Each refresh fetches one more page, reaching 25, then 50, then 60, after which hasMore
		// is false.
		for (int count : new int[] { 25, 50, 60 }) {
			assertTrue(loader.isHasMore());
			loader.refresh();
			await(() -> !loader.isLoading());
			assertEquals(count, loader.getCount());
		}
		assertFalse(loader.isHasMore());
		loader.refresh();
		assertFalse(loader.isLoading()); // nothing left to ask for
		// a new loader of the list reads all pages back from the cache, links and cailing ids included
		RingListLoader cached = new RingListLoader(SourceType.list, "1", false, "");
		cached.refresh();
		await(() -> !cached.isLoading());
		assertEquals(links(loader), links(cached));
		// 600900007392 must be among the cailing ids read back from the cache.
		assertTrue(links(cached).contains("600900007392"));
		// after 4 hours it is stale: the first page comes from the server again
		new File(FileCache.getCacheDir() + "list_1.tmp").setLastModified(System.currentTimeMillis() - 5 * 3600 * 1000L);
		RingListLoader stale = new RingListLoader(SourceType.list, "1", false, "");
		stale.refresh();
		await(() -> !stale.isLoading());
		assertEquals(25, stale.getCount());
	}

	@Test
	public void categoriesCarryTheirListIds() throws Exception {
		// reset drops the loaded categories; the next getInstance fetches them and records
		// UPDATE_TIME_KEY once they are cached.
		CategoryRepository.getInstance().reset();
		CategoryRepository.getInstance(); // first start: fetched into the cache
		await(() -> PrefsHelper.getLong(app, CategoryRepository.UPDATE_TIME_KEY, 0L) != 0L);
		// After a second reset the categories are read back, and their keys must come in this
		// order.
		CategoryRepository.getInstance().reset();
		List<String> keys = new ArrayList<String>();
		for (CategoryRepository.CategoryItem item : CategoryRepository.getInstance().getCategories()) {
			keys.add(item.categoryKey);
		}
		assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "101", "102", "103", "104", "105"), keys);
	}
}
