/*
 * Exercises the list of rings the user made: playing one, setting it as a ringtone, sharing,
 * deleting, and uploading. setUp rebuilds the shared state each time. It creates the directories,
 * makes every media source 3 s long, and installs the providers. It builds a new RingSetter and a
 * PlayerService handed to PlayerManager, empties the list's file, and adds two rings through
 * UserRingMake. Only then is UserMakeRingView built and shown. The tests act through the rows and
 * dialogs and use TestApp.await to wait for the player status and the list's XML file.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldaren.ringtone.HostProviders;
import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.AppServer;

/** Issue 8 jobs 3 and 4: the made-ring list (play, set, share, delete) and the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MadeRingJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File xml;
	private Activity activity;
	private PlayerService service;
	private ListView list;
	private MakeRingData recorded;

	@Before
	public void setUp() throws Exception {
		AppDirManager.createDirs();
		// Every source reports 3000 ms with no preparation delay, so each copied file plays as a 3
		// s track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		HostProviders.install();
		// a device that plays AAC (its first-start test passed)
		PrefsHelper.putString(app, "PREF_SUPPORT_AAC", "true");
		// released before the new ring setter exists: an instance built here must not hear its results
		UserRingMake.getInstance().release();
		// the host's part (the main activity's start): the ring setter and the bound player service
		if (RingSetter.peekInstance() != null) {
			RingSetter.peekInstance().release();
		}
		RingSetter.getInstance(app);
		service = Robolectric.buildService(PlayerService.class).create().get();
		PlayerManager.getInstance().setPlayerService(service);
		// the list's file, whose path is fixed when UserRingMake is first loaded (by an earlier test's storage)
		Field path = UserRingMake.class.getDeclaredField("filePath");
		path.setAccessible(true);
		xml = new File((String) path.get(null));
		xml.delete();
		// recorded has an empty rid, while the second ring has rid 900 and uploadState 1; row 1's
		// first button is therefore the share button checked later.
		recorded = made("我的录音", "");
		made("海边", "900").uploadState = 1;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserMakeRingView view = new UserMakeRingView(activity);
		view.createView();
		activity.setContentView(view.getRootView());
		list = (ListView) activity.findViewById(R.id.my_ringtone_make_list);
	}

	private static MakeRingData made(String name, String rid) throws Exception {
		MakeRingData ring = new MakeRingData();
		ring.name = name;
		ring.rid = rid;
		ring.duration = 3;
		// Each file goes into the recordings directory, named after the ring, as a copy of the
		// same sample mp3, and replaces any copy left by an earlier test.
		ring.filePath = AppDirManager.getDirPath(AppDirManager.DirType.RECORDINGS) + name + ".mp3";
		Files.copy(Paths.get("stubs/server/data/tone1.mp3"), Paths.get(ring.filePath), StandardCopyOption.REPLACE_EXISTING);
		UserRingMake.getInstance().addRing(ring);
		return ring;
	}

	/**
	 * The looper is idled so adapter changes land, then the list is laid out at 480 by 2000 px so
	 * every row exists as a child; measure(0, 0) passes UNSPECIFIED specs.
	 */
	private View row(int position) {
		ShadowLooper.idleMainLooper();
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private void select(int position) {
		// Row view, position and id are all taken from the position.
		list.performItemClick(row(position), position, position);
	}

	@Test
	public void listPlaySetShareAndDelete() throws Exception {
		// two rings and the trailing DIY row
		assertEquals(3, list.getAdapter().getCount());
		// Rows follow the order of addRing: the recording first, then 海边.
		assertEquals("海边", ((TextView) row(1).findViewById(R.id.item_song_name)).getText().toString());
		select(0);
		// The test waits for status 1, after which row 0 must show its pause button.
		TestApp.await(() -> service.getStatus() == 1);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.ringitem_pause).getVisibility());

		row(0).findViewById(R.id.ring_item_button2).performClick();
		// Confirming the set-ring dialog must change both the in-memory phone selection and the
		// saved file to phone_sel 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.set_ring__ok).performClick();
		TestApp.await(() -> UserRingMake.getInstance().getPhoneSel() == 0 && TestApp.read(xml).contains("phone_sel=\"0\""));

		select(1);
		TextView share = (TextView) row(1).findViewById(R.id.ring_item_button0);
		assertEquals("分享", share.getText().toString());
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SharePopupDialog);

		// The path is kept before deleting, because the ring leaves the list together with it.
		String file = UserRingMake.getInstance().getRing(1).filePath;
		row(1).findViewById(R.id.ring_item_button1).performClick();
		// The positive button confirms the deletion; the file and the list entry must be gone
		// after one idle, while the XML is awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(file).exists());
		assertEquals(1, UserRingMake.getInstance().getCount());
		TestApp.await(() -> TestApp.read(xml).contains("我的录音") && !TestApp.read(xml).contains("海边"));
	}

	/**
	 * Selects row 0 and opens its upload dialog with a category radio button checked and a user
	 * name filled in, ready for btn_upload.
	 */
	private Dialog openUpload() {
		select(0);
		row(0).findViewById(R.id.ring_item_button0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.djwuqu)).setChecked(true);
		((EditText) dialog.findViewById(R.id.et_user_name)).setText("小明");
		return dialog;
	}

	private String status() {
		return ((TextView) row(0).findViewById(R.id.item_duration)).getText().toString();
	}

	@Test
	public void uploadAMadeRing() throws Exception {
		select(0);
		row(0).findViewById(R.id.ring_item_button0).performClick();
		// No user is signed in yet, so the button starts UserCenterActivity instead of opening a
		// dialog.
		assertEquals(UserCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// signed in, and the app server's config (its BCS host) loaded
		PrefsHelper.putString(app, "user_uid", "maker");
		AppConfig.getInstance().loadServerConfig();
		// The config loads in the background; the wait ends once its bcs_domain_name points at the
		// local host.
		TestApp.await(() -> AppConfig.getInstance().getConfigValue("bcs_domain_name").startsWith("127.0.0.1"));

		// the file went missing before the upload: it fails, and stays failed
		Dialog dialog = openUpload();
		byte[] audio = Files.readAllBytes(Paths.get(recorded.filePath));
		// The bytes are kept to restore the file later; deleting it makes the first upload fail.
		new File(recorded.filePath).delete();
		dialog.findViewById(R.id.btn_upload).performClick();
		TestApp.await(() -> status().endsWith("上传失败"));
		// After a further 1.3 s the row must still read 上传失败, so the failure is not replaced by
		// another status.
		Thread.sleep(1300);
		assertTrue(status().endsWith("上传失败"));

		Files.write(Paths.get(recorded.filePath), audio);
		openUpload().findViewById(R.id.btn_upload).performClick();
		// recorded.rid is read on every poll, so the condition sees the rid the upload assigned,
		// and the XML must hold that rid.
		TestApp.await(() -> status().endsWith("上传成功") && TestApp.read(xml).contains("rid=\"" + recorded.rid + "\""));
		// The server kept the uploaded bytes under record-ring/<rid>.mp3, and they must equal the
		// original file.
		assertArrayEquals(audio, AppServer.uploads.get("/duoduo-ring-user-upload/record-ring/" + recorded.rid + ".mp3"));
		// The first made-ring report for user maker must carry the new rid and cat "4".
		Map<String, String> informed = AppServer.madeRings.get("maker").get(0);
		assertEquals(recorded.rid, informed.get("rid"));
		assertEquals("4", informed.get("cat"));
	}
}
