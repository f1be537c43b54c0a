/*
 * End-to-end Robolectric tests for setting rings, each starting from the fresh app state that
 * SetRingTestBase.setUp prepares. Each test drives a real screen by clicking its views: the
 * set-ring dialog, the contact ring screen, the settings rows or the cailing ring box. It then
 * checks the system defaults, contact rings, UserRingCollect ids and the requests AppServer
 * recorded. Downloads and server replies finish later than the click that starts them, so checks
 * on their effects sit behind TestApp.await rather than straight after the click.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.activity.cailing.GiveCailingActivity;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.RingDownloadDatabase;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;

/** Issue 6 jobs: set a ring from a list, for contacts, the settings rows, the cailing ring box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SetRingJobsTest extends SetRingTestBase {
	@Test
	public void setsARingFromAListAsRingtoneNotificationAndAlarm() throws Exception {
		RingData ring = ring(1002, "夏日海边");
		// The ring is put in UserRingCollect before the dialog opens; the last three asserts read
		// the phone, notification and alarm ids back from that same singleton.
		UserRingCollect.getInstance().addRing(ring);
		SetRingDialog dialog = openDialog(ring);
		// the call row starts checked; add message and alarm
		clickRow(dialog, 1);
		clickRow(dialog, 2);
		// OK with three rows checked starts one set request, and the dialog is already closed
		// while ring 1002 still has to download, which is why the defaults are awaited below.
		dialog.findViewById(R.id.set_ring__ok).performClick();
		assertTrue(!dialog.isShowing());
		// mediaPath returns "" while a type has no default, so waiting for a non-empty alarm path
		// waits for the set to land; ringtone and notification are then read without waiting.
		TestApp.await(() -> !mediaPath(RingtoneManager.TYPE_ALARM).isEmpty());
		String file = RingDownloadDatabase.getInstance(app).getDownloadInfo(1002).getFilePath();
		// A non-zero length shows the download wrote real data, not only a database row.
		assertTrue(new File(file).length() > 0);
		assertEquals(file, mediaPath(RingtoneManager.TYPE_RINGTONE));
		assertEquals(file, mediaPath(RingtoneManager.TYPE_NOTIFICATION));
		// One setring report per checked row is expected, three in all for rid 1002; they reach
		// AppServer later than the defaults, hence the second wait.
		TestApp.await(() -> setRingReports("1002").size() == 3);
		assertEquals("1002", UserRingCollect.getInstance().getPhoneRingId());
		assertEquals("1002", UserRingCollect.getInstance().getNotifRingId());
		assertEquals("1002", UserRingCollect.getInstance().getAlarmRingId());
	}

	@Test
	public void aRequestWaitingForItsDownloadIsDroppedWithTheReleasedSetter() throws Exception {
		RingData ring = ring(1004, "月光下的约定");
		RingDownloadDatabase downloads = RingDownloadDatabase.getInstance(app);
		// A download row for 1004 is recorded before the request, so setRingForType has a download
		// to wait on instead of a file to set at once.
		downloads.addDownloadInfo(1004, ring.name, ring.artist, "", 0, -1, 0, "mp3", "");
		RingSetter.getInstance(app).setRingForType(RingSetter.TYPE_ALARM, ring, "1");
		// the main screen closes while the ring waits, and opens again
		RingSetter.getInstance(app).release();
		RingSetter.getInstance(app);
		downloads.requestDownload(ring, "mp3");
		// Finished means totalSize is known and downSize has reached it.
		TestApp.await(() -> downloads.getDownloadInfo(1004).totalSize > 0 && downloads.getDownloadInfo(1004).downSize == downloads.getDownloadInfo(1004).totalSize);
		// The sleep and the main-looper idle give any late callback from the finished download
		// time to run; an empty alarm default then shows the request did not survive into the new
		// setter.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("", mediaPath(RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void setsARingForChosenContactsResetsOneAndCancelChangesNothing() throws Exception {
		Uri ringA = systemRing("RingA");
		// ringA becomes the default ringtone; the contact reset below is later expected to hold
		// exactly this uri.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ringA);
		// Three contacts: two with no ring of their own and one with RingB, so the list shows both
		// a custom ring and a default one.
		long wang = contact("王五", null), li = contact("李四", systemRing("RingB").toString()), zhao = contact("赵六", null);
		Intent intent = new Intent(app, ContactRingSettingActivity.class).putExtra("ringdata", ring(1003, "小城故事多")).putExtra("listid", "1");

		// First pass: a contact is checked through its checkbox and then Cancel is pressed;
		// RESULT_CANCELED and the null ring asserted at the end show that nothing was written.
		ContactRingSettingActivity cancelled = Robolectric.buildActivity(ContactRingSettingActivity.class, intent).setup().get();
		ListView list = (ListView) cancelled.findViewById(R.id.contact_ring_list);
		((CheckBox) find(list, R.id.contact_item_name, "赵六").findViewById(R.id.contact_item_check)).performClick();
		cancelled.findViewById(R.id.contact_ring_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

		// Second pass on a fresh activity built from the same intent, so no state carries over
		// from the cancelled screen.
		ContactRingSettingActivity screen = Robolectric.buildActivity(ContactRingSettingActivity.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.contact_ring_list);
		View liRow = find(list, R.id.contact_item_name, "李四");
		// The row shows the title of the contact's current ring as the media library has it.
		assertEquals("RingB", text(liRow, R.id.contact_item_ring));
		// Reset only changes the row's text to default_ring here; nothing is written until OK.
		liRow.findViewById(R.id.contact_item_reset).performClick();
		assertEquals(app.getString(R.string.default_ring), text(liRow, R.id.contact_item_ring));
		View wangRow = find(list, R.id.contact_item_name, "王五");
		// Here a list item click checks the row, while the first pass used the checkbox, so both
		// ways of checking are covered.
		list.performItemClick(wangRow, list.indexOfChild(wangRow), 0);
		screen.findViewById(R.id.contact_ring_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// the ring downloads, then the checked contact gets it and the reset one the default
		TestApp.await(() -> contactRing(wang) != null);
		assertEquals(RingDownloadDatabase.getInstance(app).getDownloadInfo(1003).getFilePath(), mediaPath(contactRing(wang)));
		// The reset contact now holds the default ringtone's uri rather than null.
		assertEquals(ringA.toString(), contactRing(li));
		assertNull(contactRing(zhao));
		// Exactly one setring report for 1003, with settype "4", follows the OK.
		assertEquals(Arrays.asList("4"), setRingReports("1003"));
	}

	@Test
	public void aRingHandedToTheContactScreenKeepsItsRingFile() throws Exception {
		// Android hands the "ringdata" extra over as a parcel
		RingData ring = ring(1003, "小城故事多");
		// ringPath, ringBitrate and filePath are all filled so that the round trip can check the
		// fields the ring file relies on.
		ring.ringPath = server.StandIns.start() + "ring/1003.mp3";
		ring.ringBitrate = 128000;
		ring.filePath = new File(app.getFilesDir(), "小城故事多.mp3").getPath();
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(ring, 0);
		// Rewinding to position 0 lets the read start at the written data, mirroring how the extra
		// crosses between activities.
		parcel.setDataPosition(0);
		RingData handed = parcel.readParcelable(RingData.class.getClassLoader());
		// hasRingFile on the copy shows the parcel carried what the contact screen needs to find
		// the file.
		assertTrue(handed.hasRingFile());
		assertEquals(ring.ringPath, handed.ringPath);
		assertEquals(ring.filePath, handed.filePath);
	}

	@Test
	public void contactRingsWithASilentDefaultAndAMissingRingFile() throws Exception {
		// no default ringtone (silent); one contact's ring is gone from the media library
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, null);
		long li = contact("李四", systemRing("RingB").toString());
		// gone points at a media item that the test never inserted.
		Uri gone = Uri.parse("content://media/internal/audio/media/9999");
		contact("赵六", gone.toString());
		// The provider returns null only for gone's data source, so the player cannot open it;
		// every other source gets 3000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(app, gone)) ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = new Intent(app, ContactRingSettingActivity.class).putExtra("ringdata", ring(1005, "雨后彩虹")).putExtra("listid", "1");
		ContactRingSettingActivity screen = Robolectric.buildActivity(ContactRingSettingActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contact_ring_list);
		View liRow = find(list, R.id.contact_item_name, "李四");
		assertEquals("RingB", text(liRow, R.id.contact_item_ring));
		// A ring the app cannot open is shown as unknown_ringtone instead of a title.
		assertEquals(app.getString(R.string.unknown_ringtone), text(find(list, R.id.contact_item_name, "赵六"), R.id.contact_item_ring));
		// back to the (silent) default: the contact's own ring goes
		liRow.findViewById(R.id.contact_item_reset).performClick();
		screen.findViewById(R.id.contact_ring_ok).performClick();
		// With a null default, a reset must clear the contact's custom ringtone to null rather
		// than write some value.
		TestApp.await(() -> contactRing(li) == null);
	}

	@Test
	public void settingRowsShowPreviewAndChangeTheDefaults() throws Exception {
		// cmccUser signs in and fills the ring box, so row 3 has a current cailing to show and
		// play.
		cmccUser("13800000101", "600900007077");
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, systemRing("RingA"));
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, systemRing("RingB"));
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, systemRing("闹钟C"));
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		// AAC support is off for the first two previews and turned on just before row 3 is played.
		com.soldaren.ringtone.player.PlayerManager.getInstance().setSupportAAC(false);

		// The settings view is attached to the base activity so that row() can measure and lay out
		// its list.
		RingSettingView settings = new RingSettingView(activity);
		settings.buildView();
		activity.setContentView(settings.getRootView());
		ListView rows = (ListView) activity.findViewById(R.id.my_ringtone_setting_list);
		// Rows 0 to 2 show the titles of the ringtone, notification and alarm defaults set above,
		// in that order.
		assertEquals("RingA", text(row(rows, 0), R.id.ring_name));
		assertEquals("RingB", text(row(rows, 1), R.id.ring_name));
		assertEquals("闹钟C", text(row(rows, 2), R.id.ring_name));
		// the current cailing of a China Mobile user, and the random cailing switch once its state arrived
		TestApp.await(() -> text(row(rows, 3), R.id.ring_name).equals("Morning Bell-林小雨")
				&& row(rows, 3).findViewById(R.id.cailing_switch_layout).getVisibility() == View.VISIBLE);
		// The switch click sends setrandomcailing; a received request with enable=1 is awaited.
		row(rows, 3).findViewById(R.id.cailing_switch).performClick();
		TestApp.await(() -> AppServer.received("setrandomcailing").stream().anyMatch(q -> "1".equals(q.get("enable"))));

		// preview the ringtone, then the SMS ring: the pressed row shows pause
		row(rows, 0).findViewById(R.id.ringitem_play).performClick();
		assertEquals(1, player.getStatus());
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ringitem_pause).getVisibility());
		row(rows, 1).findViewById(R.id.ringitem_play).performClick();
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.ringitem_pause).getVisibility());
		// Starting the second preview puts the first row back to its play button, so only the
		// pressed row shows pause.
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.ringitem_play).getVisibility());
		// the current cailing has only its ring file, which downloads and plays (in the system player)
		com.soldaren.ringtone.player.PlayerManager.getInstance().setSupportAAC(true);
		row(rows, 3).findViewById(R.id.ringitem_play).performClick();
		// The cailing's file has to download before it plays, so the status is polled rather than
		// read at once.
		TestApp.await(() -> player.getStatus() == 1);
		assertEquals(View.VISIBLE, row(rows, 3).findViewById(R.id.ringitem_pause).getVisibility());
		// with the player service gone (its main screen destroyed) the playing row still draws
		PlayerManager.getInstance().setPlayerService(null);
		// A fresh getView for row 3 with a null service still returns a row, with pause INVISIBLE.
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(3, null, rows).findViewById(R.id.ringitem_pause).getVisibility());
		// The service is restored, since the steps below preview and set through it.
		PlayerManager.getInstance().setPlayerService(player);

		// "change" on the notification row opens the system list of notifications; its set button makes the default
		row(rows, 1).findViewById(R.id.changeRing).performClick();
		// The change click only records an intent in the shadow, so the test builds
		// MyRingtoneSettingActivity from it by hand.
		Intent change = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneManager.TYPE_NOTIFICATION, change.getIntExtra("type", 0));
		MyRingtoneSettingActivity screen = Robolectric.buildActivity(MyRingtoneSettingActivity.class, change).setup().get();
		ListView system = (ListView) screen.findViewById(R.id.list_view);
		// The three rings inserted above load after the screen is set up, so both the count and a
		// laid-out row 2 are awaited.
		TestApp.await(() -> system.getAdapter().getCount() == 3 && row(system, 2) != null);
		click(system, 2);
		// a second tap unselects the row, a third selects it again; the selected row draws without the player service too
		click(system, 2);
		// After the second tap the set button is GONE, which shows the row is no longer selected.
		assertEquals(View.GONE, row(system, 2).findViewById(R.id.ring_item_set).getVisibility());
		click(system, 2);
		PlayerManager.getInstance().setPlayerService(null);
		// A fresh getView for the selected row with a null service still shows the set button.
		assertEquals(View.VISIBLE, system.getAdapter().getView(2, null, system).findViewById(R.id.ring_item_set).getVisibility());
		PlayerManager.getInstance().setPlayerService(player);
		row(system, 2).findViewById(R.id.ring_item_set).performClick();
		// The set posts work to the main looper; idling runs it before the checks.
		ShadowLooper.idleMainLooper();
		// Notification now points at 闹钟C's file, and settings row 1 shows it while row 0 keeps
		// RingA.
		assertEquals(new File(app.getFilesDir(), "闹钟C.mp3").getPath(), mediaPath(RingtoneManager.TYPE_NOTIFICATION));
		assertEquals("闹钟C", text(row(rows, 1), R.id.ring_name));
		assertEquals("RingA", text(row(rows, 0), R.id.ring_name));
	}

	@Test
	public void cailingRingBoxSetsTheDefaultDeletesAndGives() throws Exception {
		// Three tones are bought and the first is made default, so the box starts with three rows.
		cmccUser("13800000102", "600900007112", "600900007147", "600900007182");
		AppInfoUtils.setContinuousPlayEnabled(false); // a played tone doesn't move the selection on
		Intent intent = new Intent(app, MyRingtoneSettingActivity.class).putExtra("type", RingSettingView.TYPE_CAILING);
		MyRingtoneSettingActivity screen = Robolectric.buildActivity(MyRingtoneSettingActivity.class, intent).setup().get();
		// Opening with TYPE_CAILING puts the pager on page 1.
		assertEquals(1, screen.viewPager.getCurrentItem());
		ListView list = ringBox(screen.viewPager);
		// The box loads from the server later, so the wait covers three rows and the default tip
		// shown on 快乐的小鸟's row.
		TestApp.await(() -> list.getCount() == 3 && find(list, R.id.cailing_item_song_name, "快乐的小鸟") != null
				&& find(list, R.id.cailing_item_song_name, "快乐的小鸟").findViewById(R.id.cailing_item_default_tip).getVisibility() == View.VISIBLE);

		// Selecting row 1 starts its tone, which the next wait checks.
		click(list, 1);
		// the selected tone plays; its row's pause, then play, resume it
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		TestApp.await(() -> player.getStatus() == 1);
		row(list, 1).findViewById(R.id.cailing_item_pause).performClick();
		row(list, 1).findViewById(R.id.cailing_item_play).performClick();
		assertEquals(1, player.getStatus());
		// Set default is confirmed by the toast, after which the tip moves to 故乡的云's row.
		row(list, 1).findViewById(R.id.cailing_item_set_default).performClick();
		TestApp.await(() -> "已设置为默认彩铃".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, find(list, R.id.cailing_item_song_name, "故乡的云").findViewById(R.id.cailing_item_default_tip).getVisibility());

		click(list, 2);
		// Row 2 is selected and deleted; the wait for two rows covers the server round trip.
		row(list, 2).findViewById(R.id.cailing_item_delete).performClick();
		TestApp.await(() -> list.getCount() == 2);
		assertNull(find(list, R.id.cailing_item_song_name, "Funny Duck"));

		click(list, 0);
		// Give starts GiveCailingActivity with the chosen ring as its "ringdata" extra.
		row(list, 0).findViewById(R.id.cailing_item_give).performClick();
		Intent give = shadowOf(screen).getNextStartedActivity();
		assertEquals(GiveCailingActivity.class.getName(), give.getComponent().getClassName());
		assertEquals("快乐的小鸟", ((RingData) give.getParcelableExtra("ringdata")).name);
	}
}
