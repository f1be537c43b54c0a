/*
 * Exercises PlayerService with lists built in memory: each ring downloads from the local app
 * server into the download database and its cache file, then plays, pauses, resumes and moves on
 * according to preferences, calls and dialogs. Status numbers are read as the tests assert them: 0
 * right after play, 1 playing, 2 paused, 3 finished, 5 failed. Other tests drive
 * RingDownloadDatabase link choice and Range resume directly, the SystemMediaPlayer and WAV
 * classes, and the upgrade from a version-1 database. RingDownloadDatabase is a singleton, so
 * tests that need a fresh one clear its static instance before getInstance.
 */
package com.soldaren.ringtone.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.util.DownloadSongInfo;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingDownloadDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 3 (player side): a ring from a list downloads from the app server's stand-in into the cache and plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private Application app;
	private PlayerService service;
	/**
	 * Base URL returned by StandIns.start, used to build the ring links.
	 */
	private String base;

	/**
	 * A data source holding rings with the given rids, names "铃声" plus the rid and one shared
	 * artist; its URL is empty, so nothing is fetched for the list itself.
	 */
	static class Rings extends RingDataSource {
		Rings(int... rids) {
			ringList = new ArrayList<RingData>();
			for (int rid : rids) {
				RingData ring = new RingData();
				ring.rid = "" + rid;
				ring.name = "铃声" + rid;
				ring.artist = "歌手";
				ringList.add(ring);
			}
		}

		@Override
		public String getUrl() {
			return "";
		}
	}

	@Before
	public void setUp() throws Exception {
		base = server.StandIns.start();
		// External storage is reported mounted before the service is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// the download database is a singleton: drop the one holding an earlier test's database
		TestApp.clearStatic(RingDownloadDatabase.class, "instance");
		service = Robolectric.buildService(PlayerService.class).create().get();
	}

	private boolean complete(int rid) {
		DownloadSongInfo row = RingDownloadDatabase.getInstance(app).getDownloadInfo(rid);
		// A row with a total size of 0 never counts as complete, even though its downloaded size
		// equals it.
		return row != null && row.totalSize > 0 && row.downSize == row.totalSize;
	}

	@Test
	public void playsRingsOfAListOneAfterAnother() throws Exception {
		// no AAC on this device (the silence test fails), so the MP3 engine decodes the stand-in's MP3s
		PlayerManager.getInstance().setSupportAAC(false);
		Rings list = new Rings(1001, 1002, 1003);
		service.play(list, 0);
		// Still 0 right after play, because the ring has not downloaded yet.
		assertEquals(0, service.getStatus());
		TestApp.await(() -> service.getStatus() == 1);
		DownloadSongInfo row = RingDownloadDatabase.getInstance(app).getDownloadInfo(1001);
		assertEquals("mp3", row.format);
		assertEquals(row.totalSize, row.downSize);
		// The cache file holds exactly the total size the row records.
		assertEquals(row.totalSize, new File(row.getFilePath()).length());
		service.pause();
		assertEquals(2, service.getStatus());
		service.resume();
		assertEquals(1, service.getStatus());
		// continuous play is on by default: at the end the next ring downloads and plays
		TestApp.await(() -> service.getCurrentRid() == 1002 && service.getStatus() == 1);
		assertTrue(complete(1002));
		// with the pref off, ring 1002 completes and nothing follows
		PrefsHelper.putInt(app, "preference_continuous_play", 0);
		TestApp.await(() -> service.getStatus() == 3);
		// The pause and the looper run give a following ring time to start; the status must still
		// be 3 on ring 1002.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(3, service.getStatus());
		assertEquals(1002, service.getCurrentRid());
	}

	@Test
	public void statusFollowsDownloadsCallsAndDialogs() throws Exception {
		PlayerManager.getInstance().setSupportAAC(true);
		// Every media source reports a 5000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// a ring the server doesn't know: no download link, status 5 and the reason in the broadcast
		service.play(new Rings(999999), 0);
		TestApp.await(() -> service.getStatus() == 5);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The default 0 tells an absent extra apart from the -2 reason sent with the last
		// broadcast.
		assertEquals(-2, sent.get(sent.size() - 1).getIntExtra("FailedReason", 0));
		service.play(new Rings(1001, 1002), 0);
		TestApp.await(() -> service.getStatus() == 1);
		// With AAC support on, the first ring is fetched as aac.
		assertEquals("aac", RingDownloadDatabase.getInstance(app).getDownloadInfo(1001).format);
		// a ringing phone pauses, hanging up resumes
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ShadowLooper.idleMainLooper();
		assertEquals(2, service.getStatus());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertEquals(1, service.getStatus());
		// while a dialog is open the ring completes and the next one doesn't start
		PlayerService.setDialogShown(true);
		// Six seconds takes the 5000 ms ring past its end while the dialog flag is set.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		PlayerService.setDialogShown(false);
		assertEquals(3, service.getStatus());
		assertEquals(1001, service.getCurrentRid());
	}

	@Test
	public void linkChoiceAndRangeResume() throws Exception {
		RingDownloadDatabase db = RingDownloadDatabase.getInstance(app);
		Rings rings = new Rings(1004, 1005, 1006);
		for (int i = 0; i < 2; i++) {
			RingData ring = rings.getRing(i);
			// Only the first two rings get links, AAC at 24000 and MP3 at 32000; the third has
			// none, so the server is asked.
			ring.aacPath = base + "ring/" + ring.rid + ".aac";
			ring.aacBitrate = 24000;
			ring.mp3Path = base + "ring/" + ring.rid + ".mp3";
			ring.mp3Bitrate = 32000;
		}
		// mobile network (Robolectric's default): the low-bitrate AAC link of the list
		db.requestDownload(rings.getRing(0), "aac");
		TestApp.await(() -> complete(1004));
		assertEquals(rings.getRing(0).aacPath, db.getDownloadInfo(1004).url);
		// wifi: the high-bitrate link
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		db.requestDownload(rings.getRing(1), "aac");
		TestApp.await(() -> complete(1005));
		// On wifi an aac request takes the MP3 link, the 32000 one, over the 24000 AAC link.
		assertEquals(rings.getRing(1).mp3Path, db.getDownloadInfo(1005).url);
		// mp3 without a link of that format: the server's geturl answer
		db.requestDownload(rings.getRing(2), "mp3");
		TestApp.await(() -> complete(1006));
		DownloadSongInfo row = db.getDownloadInfo(1006);
		assertEquals(base + "ring/1006.mp3", row.url);
		assertEquals(32000, row.bitrate);
		// a partial download resumes from its offset: the bytes before it are not fetched again
		File file = new File(row.getFilePath());
		byte[] whole = Files.readAllBytes(file.toPath());
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Zeroes the first 1000 bytes, and the row is marked as having 1000 bytes, so the repeated
		// request should fetch only from that offset.
		raf.write(new byte[1000]);
		raf.close();
		db.updateDownloadProgress(1000, 1006);
		db.requestDownload(rings.getRing(2), "mp3");
		TestApp.await(() -> complete(1006));
		byte[] resumed = Files.readAllBytes(file.toPath());
		// The zeroed head survives, proving those bytes were not downloaded again, while the rest
		// matches the first download.
		assertArrayEquals(new byte[1000], Arrays.copyOf(resumed, 1000));
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(resumed, 1000, resumed.length));
	}

	@Test
	public void systemPlayerFadesAndReportsErrors() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// A one-element array records the last left volume passed through setVolume.
		float[] volume = {1};
		SystemMediaPlayer player = new SystemMediaPlayer() {
			@Override
			public void setVolume(float left, float right) {
				volume[0] = left;
				super.setVolume(left, right);
			}
		};
		List<String> errors = new ArrayList<String>();
		player.setErrorListener((p, what, extra) -> errors.add(what + "/" + extra));
		File ring = new File(app.getCacheDir(), "ring.aac");
		// 100 zero bytes; with the shadow player's 5000 ms info, load returns 0.
		Files.write(ring.toPath(), new byte[100]);
		assertEquals(0, player.load(ring.getPath()));
		// a fade while playing ends at its target
		player.fadeVolume(1, 0);
		assertEquals(0, volume[0], 0.001f);
		// a dead media server and an I/O error reach the error listener
		player.onError(null, 100, 0);
		player.onError(null, 1, -1004);
		// Both errors reach the listener in order, as what/extra.
		assertEquals(Arrays.asList("100/0", "1/-1004"), errors);
		player.release();
	}

	@Test
	public void wavClipsLoadAndDecode() throws Exception {
		// a half-second mono clip, 8000 Hz, 16 bit
		ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size 36 + 8000 is the file size less 8; the fmt chunk is 16 bytes of PCM
		// (format 1), one channel, 8000 Hz, byte rate 16000 = 8000 × 2, block align 2 and 16 bits,
		// followed by the data chunk of 8000 bytes.
		wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(8000);
		File clip = new File(app.getCacheDir(), "clip.wav");
		Files.write(clip.toPath(), wav.array());
		WavPlayer player = new WavPlayer();
		assertEquals(0, player.load(clip.getPath()));
		assertEquals(500, player.getDuration());
		player.release();
		// an upper-case extension opens too, and floats are read four bytes each
		File upper = new File(app.getCacheDir(), "CLIP.WAV");
		Files.copy(clip.toPath(), upper.toPath());
		WavDecoder decoder = new WavDecoder();
		assertEquals(0, decoder.open(upper.getPath()));
		// A 256-float buffer is filled completely from the 4000 samples.
		assertEquals(256, decoder.readFloat(new float[256]));
		decoder.close();
	}

	@Test
	public void aFirstVersionDatabaseKeepsItsCompletedRingsAndTheirFiles() throws Exception {
		// the database of the app's first version: a completed ring, its file named by rid in the cache
		RingDownloadDatabase.getInstance(app).close();
		app.deleteDatabase(RingDownloadDatabase.DATABASE_NAME);
		SQLiteDatabase old = app.openOrCreateDatabase(RingDownloadDatabase.DATABASE_NAME, 0, null);
		old.execSQL("CREATE TABLE ringtoneduoduo_downloadtable (id INTEGER PRIMARY KEY, rid INTEGER, name VARCHAR, artist VARCHAR, album VARCHAR, down_size INTEGER, total_size INTEGER)");
		old.execSQL("INSERT INTO ringtoneduoduo_downloadtable (rid, name, artist, album, down_size, total_size) VALUES (1001, '铃声1001', '歌手', '', 3, 3)");
		// Version 1, so the next open through RingDownloadDatabase runs its upgrade.
		old.setVersion(1);
		old.close();
		// The old file name built from the rid alone, holding 3 bytes to match down_size and
		// total_size of 3.
		File ridFile = new File(DownloadSongInfo.buildFileName(1001, null));
		ridFile.getParentFile().mkdirs();
		Files.write(ridFile.toPath(), new byte[3]);
		// Clears the singleton so getInstance opens and upgrades the old database.
		TestApp.clearStatic(RingDownloadDatabase.class, "instance");
		// the upgrade keeps the ring, and the file renamed after its name stays its file
		RingDownloadDatabase db = RingDownloadDatabase.getInstance(app);
		// Waits until the rid-named file is gone, the row is kept, and the file at the row's new
		// path holds the 3 bytes.
		TestApp.await(() -> !ridFile.exists() && db.getDownloadInfo(1001) != null && new File(db.getDownloadInfo(1001).getFilePath()).length() == 3);
		assertEquals(3, db.getDownloadInfo(1001).downSize);
	}
}
