/*
 * Checks rules of the set-ring path that need no download. mask() opens the set-ring dialog for a
 * made ring with its own file, sets its rows and SIM directly, presses OK and returns the first
 * type mask the RingSetter listener received. The listener registered in listen() collects every
 * mask, and mask() clears the list just before OK, so each call sees only its own result. The
 * tests cover plain masks, the dual-SIM type variants, refreshing settings rows from one combined
 * mask, and which default writes the SMS sound setting.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.IBinder;
import android.widget.ListView;

import com.gionee.common.audioprofile.IAudioProfileService;
import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.RingtoneUtils;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The type mask the set-ring dialog builds (with the Gionee SIM variants), the rows a mask refreshes, the SMS sound rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SetRingRulesTest extends SetRingTestBase {
	/**
	 * Type masks reported to the listener, in the order they arrive.
	 */
	List<Integer> masks = new ArrayList<Integer>();

	@Before
	public void listen() {
		// JUnit runs the base class's setUp first, so this listener attaches to the RingSetter
		// that setUp just created.
		RingSetter.getInstance(app).addListener((type, name, rid) -> masks.add(type));
	}

	/** OK in the set-ring dialog of a made ring (its own file, nothing to download) with these rows checked. */
	int mask(int sim, boolean... rows) throws Exception {
		// A MakeRingData with a filePath already has its file, so OK sets at once with nothing to
		// download.
		MakeRingData ring = new MakeRingData();
		ring.name = "我的录音";
		ring.filePath = new File(app.getFilesDir(), "made.mp3").getPath();
		// REPLACE_EXISTING lets a test call mask several times with the same path.
		Files.copy(Paths.get("stubs/server/data/tone2.mp3"), Paths.get(ring.filePath), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SetRingDialog dialog = new SetRingDialog(activity, R.style.DuoDuoDialog, ring, "make");
		dialog.show();
		for (int i = 0; i < rows.length; i++) {
			// Row i takes rows[i]; rows past the given length keep the dialog's own state.
			dialog.actionItems.get(i).checked = rows[i];
		}
		// selectedSim is 0 or 1 and only changes the types on the dual-SIM branch.
		dialog.selectedSim = sim;
		masks.clear();
		dialog.findViewById(R.id.set_ring__ok).performClick();
		// The listener is reached through the main looper, so it is idled before masks is read.
		ShadowLooper.idleMainLooper();
		// 0 means the listener never ran, as when no row is checked.
		return masks.isEmpty() ? 0 : masks.get(0);
	}

	@Test
	public void checkedRowsMakeTheMask() throws Exception {
		// With rows (call, message, alarm) = (true, false, true) the mask is TYPE_CALL |
		// TYPE_ALARM.
		assertEquals(RingSetter.TYPE_CALL | RingSetter.TYPE_ALARM, mask(0, true, false, true));
		// Without the dual-SIM properties SIM 1 keeps the plain types.
		assertEquals(RingSetter.TYPE_CALL | RingSetter.TYPE_MESSAGE | RingSetter.TYPE_ALARM, mask(1, true, true, true));
		// nothing checked sets nothing
		assertEquals(0, mask(0, false, false, false));
		// Only the first call checked alarm; the all-false call left that default on the made
		// file.
		String made = new File(app.getFilesDir(), "made.mp3").getPath();
		assertEquals(made, new RingtoneUtils(app).getPathFromUri(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM)));
	}

	@Test
	public void gioneeDualSimPicksTheSimVariants() throws Exception {
		// The two overridden properties put the app on its dual-SIM branch, which also sets rings
		// through the audio profile service.
		ShadowSystemProperties.override("ro.product.name", "GiONEE");
		ShadowSystemProperties.override("ro.gn.gemini.support", "yes");
		List<Integer> profileTypes = new ArrayList<Integer>();
		// The fake profile service records the type passed to each setRingtoneUri call.
		IAudioProfileService.Stub.service = new IAudioProfileService() {
			public String getActiveProfileKey() {
				return "general";
			}

			public void setRingtoneUri(String profileKey, int type, Uri uri) {
				profileTypes.add(type);
			}

			public IBinder asBinder() {
				return null;
			}
		};
		// The same object is also registered under "audioprofile_service", so a lookup through the
		// service manager finds it as well.
		ShadowServiceManager.addBinderService("audioprofile_service", IAudioProfileService.class, IAudioProfileService.Stub.service);
		// SIM 0 keeps TYPE_CALL but turns message into TYPE_MESSAGE_2; SIM 1 turns call into
		// TYPE_CALL_2 and message into TYPE_MESSAGE_3, and alarm stays TYPE_ALARM.
		assertEquals(RingSetter.TYPE_CALL | RingSetter.TYPE_MESSAGE_2, mask(0, true, true, false));
		assertEquals(RingSetter.TYPE_CALL_2 | RingSetter.TYPE_MESSAGE_3 | RingSetter.TYPE_ALARM, mask(1, true, true, true));
		// the profile service got the call ring and two SIM variants (this system has no ringtone2/mms type numbers: 0)
		assertEquals(Arrays.asList(RingtoneManager.TYPE_RINGTONE, 0, 0, 0), profileTypes);
	}

	@Test
	public void aCombinedMaskRefreshesEachOfItsRows() throws Exception {
		// The view is built before any default exists, so row 0 starts as unknown_ringtone.
		RingSettingView settings = new RingSettingView(activity);
		settings.buildView();
		activity.setContentView(settings.getRootView());
		ListView rows = (ListView) activity.findViewById(R.id.my_ringtone_setting_list);
		String unknown = app.getString(R.string.unknown_ringtone);
		assertEquals(unknown, text(row(rows, 0), R.id.ring_name));
		// a made ring set as ringtone and alarm at once
		mask(0, true, false, true);
		// One mask with two bits refreshes rows 0 and 2, while row 1 keeps unknown_notification.
		assertEquals("我的录音", text(row(rows, 0), R.id.ring_name));
		assertEquals(app.getString(R.string.unknown_notification), text(row(rows, 1), R.id.ring_name));
		assertEquals("我的录音", text(row(rows, 2), R.id.ring_name));
	}

	@Test
	public void onlyTheNotificationSoundSetsTheSmsSounds() throws Exception {
		// A media row holding only a data path is enough to get a content uri for the three calls.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, "/system/media/audio/Ring.ogg");
		Uri ring = app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
		RingtoneUtils utils = new RingtoneUtils(app);
		utils.setDefaultRingtone(RingtoneManager.TYPE_RINGTONE, ring);
		utils.setDefaultRingtone(RingtoneManager.TYPE_ALARM, ring);
		// Neither the ringtone default nor the alarm default writes sms_received_sound.
		assertNull(Settings.System.getString(app.getContentResolver(), "sms_received_sound"));
		assertEquals(ring, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		utils.setDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION, ring);
		// Only the notification default writes the uri string into sms_received_sound.
		assertEquals(ring.toString(), Settings.System.getString(app.getContentResolver(), "sms_received_sound"));
	}
}
