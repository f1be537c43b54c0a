/*
 * Shared setup and helpers for the set-ring tests. setUp resets the app's singletons in a fixed
 * order, then provides what the main activity and the phone would: the dual-SIM helper, a player
 * service, media info, host content providers and a plain activity. tearDown releases the
 * ChinaMobileSdk instance if one was made. The helpers insert media rings and contacts, read back
 * defaults and contact rings, and lay out ListViews so their rows exist to click. Others collect
 * setring reports from AppServer and sign in a cmccUser by waiting on each CailingCallback in
 * turn.
 */
package com.soldaren.ringtone.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.HostProviders;
import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.RingDownloadDatabase;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.RingtoneUtils;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.ringtone.util.chinamobile.DualSimHelper;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.AppServer;
import server.MmServer;

/** Issue 6 tests: a new app as on a phone (media library and contacts, the main activity's singletons), helpers. */
abstract class SetRingTestBase {
	Application app;
	/**
	 * A plain activity that hosts the dialogs and views under test.
	 */
	Activity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// released before the new ring setter exists: an instance built here must not hear its results
		UserRingCollect.getInstance().release();
		// peekInstance avoids creating a setter only to release it.
		if (RingSetter.peekInstance() != null) {
			RingSetter.peekInstance().release();
		}
		// singletons hold the previous test's application
		TestApp.clearStatic(RingDownloadDatabase.class, "instance");
		// The new setter is built only after the old one is released and the database instance is
		// cleared, so it holds this test's application.
		RingSetter.getInstance(app);
		// Cleared so that AppInfoUtils.isCmcc reads fresh state rather than the previous test's
		// cached answer.
		TestApp.clearStatic(AppInfoUtils.class, "isCmccCache");
		// what the main activity's start and the phone provide
		DualSimHelper.getInstance(app);
		PlayerManager.getInstance().setPlayerService(Robolectric.buildService(PlayerService.class).create().get());
		// Every data source reports 3000 ms with no delay so that previews can prepare; a test may
		// install its own provider afterwards.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		HostProviders.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (ChinaMobileSdk.peekInstance() != null) {
			ChinaMobileSdk.peekInstance().release();
		}
	}

	static RingData ring(int rid, String name) {
		// Only rid, name, artist and duration are set and no file path, so setting this ring needs
		// a download.
		RingData ring = new RingData();
		ring.rid = String.valueOf(rid);
		ring.name = name;
		ring.artist = "歌手";
		ring.duration = 25;
		return ring;
	}

	/** The file the default of a type is, as the app reads it ("" for none). */
	String mediaPath(int type) {
		return new RingtoneUtils(app).getPathFromUri(RingtoneManager.getActualDefaultRingtoneUri(app, type));
	}

	/**
	 * Returns the settype of every setring request AppServer received for rid, in the order
	 * received; the list is empty when there were none.
	 */
	static List<String> setRingReports(String rid) {
		List<String> types = new ArrayList<String>();
		for (Map<String, String> q : AppServer.received("setring")) {
			if (rid.equals(q.get("rid"))) {
				types.add(q.get("settype"));
			}
		}
		return types;
	}

	SetRingDialog openDialog(RingData ring) {
		SetRingDialog dialog = new SetRingDialog(activity, R.style.DuoDuoDialog, ring, "1");
		dialog.show();
		// Idling runs the dialog's posted setup before the list is read.
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) dialog.findViewById(R.id.set_ring_action_list);
		// measure(0, 0) passes unspecified specs, and the 480 by 800 layout creates the child rows
		// that clickRow fetches by position.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		return dialog;
	}

	static void clickRow(SetRingDialog dialog, int position) {
		ListView rows = (ListView) dialog.findViewById(R.id.set_ring_action_list);
		// The position is also passed as the item id.
		rows.performItemClick(rows.getChildAt(position), position, position);
	}

	/** A ring of the phone: a real MP3 in the media library's internal volume. */
	Uri systemRing(String title) throws Exception {
		File file = new File(app.getFilesDir(), title + ".mp3");
		// The file name comes from the title, and each call copies the same sample MP3 over any
		// earlier copy.
		Files.copy(Paths.get("stubs/server/data/tone1.mp3"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, file.getPath());
		row.put(MediaStore.Audio.Media.TITLE, title);
		row.put(MediaStore.Audio.Media.DURATION, 3000);
		// The three flags let the ring appear in the ringtone, notification and alarm lists.
		row.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		row.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
		row.put(MediaStore.Audio.Media.IS_ALARM, 1);
		return app.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
	}

	long contact(String name, String ringtone) {
		ContentValues row = new ContentValues();
		row.put(Contacts.DISPLAY_NAME, name);
		// A null ringtone leaves the contact without a ring of its own; the inserted row's id is
		// returned.
		row.put(Contacts.CUSTOM_RINGTONE, ringtone);
		return ContentUris.parseId(app.getContentResolver().insert(Contacts.CONTENT_URI, row));
	}

	String contactRing(long id) {
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				new String[] { Contacts.CUSTOM_RINGTONE }, null, null, null);
		c.moveToFirst();
		// Returns null when the contact's CUSTOM_RINGTONE column is null.
		String ring = c.getString(0);
		c.close();
		return ring;
	}

	String mediaPath(String uri) {
		return new RingtoneUtils(app).getPathFromUri(Uri.parse(uri));
	}

	/** The list laid out, and its row at a position. */
	static View row(ListView list, int position) {
		// A 4000 px tall layout lays out all rows at once from position 0, so getChildAt(position)
		// is that row, or null past the last one.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position);
	}

	static ListView ringBox(ViewPager pager) {
		// The pager is measured only; its children are searched for the UserRingBoxListPanel, and
		// null is returned if there is none.
		pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof UserRingBoxListPanel) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.list_view);
			}
		}
		return null;
	}

	static void click(ListView list, int position) {
		// row() lays the list out first, so the clicked view exists.
		list.performItemClick(row(list, position), position, position);
	}

	static View find(ListView list, int id, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// The match is by prefix and returns the first row whose text starts with the given
			// text, so a name also matches a row that shows it followed by an artist; null when
			// none matches.
			if (((TextView) row(list, i).findViewById(id)).getText().toString().startsWith(text)) {
				return row(list, i);
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A China Mobile user signed in to the SDK, a subscriber whose ring box holds the tones, the first one current. */
	void cmccUser(String number, String... cids) {
		// The SDK and CaiLingProvider instances are created first so that the calls below go
		// through them.
		ChinaMobileSdk sdk = ChinaMobileSdk.getInstance(app);
		CaiLingProvider.getInstance(app);
		call(cb -> sdk.getValidateCode(number, cb));
		// The login uses the code the server recorded for the number in the previous call.
		call(cb -> sdk.smsLoginAuth(number, MmServer.lastCode(number), cb));
		// The number is made a subscriber before any tones are bought.
		MmServer.makeSubscriber(number);
		for (String cid : cids) {
			call(cb -> sdk.buyCailing(cid, cb));
		}
		// cids[0] becomes the current tone, so at least one cid must be given.
		call(cb -> sdk.setDefaultRing(cids[0], cb));
		// The sign-in must have made AppInfoUtils.isCmcc true.
		assertTrue(AppInfoUtils.isCmcc());
	}

	static void call(Consumer<CailingCallback> request) {
		// A one-element array lets the anonymous callback write a flag that the wait below reads.
		boolean[] done = new boolean[1];
		request.accept(new CailingCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				done[0] = true;
			}
		});
		// Waits until onSuccess has run, which makes each request finish before the next begins.
		TestApp.await(() -> done[0]);
	}
}
