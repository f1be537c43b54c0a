/*
 * Drives MakeRingActivity through its buttons in Robolectric: it records a generated sine wave
 * through a shadow AudioRecord, or cuts an MP3 encoded with LAME and registered in MediaStore,
 * then saves the result. The save helper waits for both the file in the recordings directory and
 * its entry in the make_ring.xml list, whose path is read from UserRingMake by reflection. Each
 * click idles the main looper before and after, so posted work is done before the next assertion.
 */
package com.soldaren.ringtone.activity.makering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.soldaren.ringtone.HostProviders;
import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.audio.Wave;
import com.soldaren.videoringtone.R;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1 and 2: record a ring, cut a song, save them into recordings and make_ring.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MakeRingActivityTest {
	private MakeRingActivity activity;
	private File xml;

	@Before
	public void setUp() throws Exception {
		AppDirManager.createDirs();
		// the list's file, whose path is fixed when UserRingMake is first loaded (by an earlier test's storage)
		Field path = UserRingMake.class.getDeclaredField("filePath");
		path.setAccessible(true);
		// Reading a static field, so get is called with null.
		xml = new File((String) path.get(null));
		activity = Robolectric.buildActivity(MakeRingActivity.class).setup().get();
	}

	private void click(int id) {
		// Runs posted work before the click so the view is in its current state, and again after
		// it so the click's own posts are done.
		ShadowLooper.idleMainLooper();
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static short[] sine(int seconds) {
		// One channel at 44100 samples a second; the amplitude 8000 stays well inside a short, and
		// a period of 2π·20 ≈ 125.7 samples gives a tone of about 351 Hz.
		short[] pcm = new short[44100 * seconds];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short) (8000 * Math.sin(i / 20.0));
		return pcm;
	}

	/** saves under the given name and waits for the saved file and its make_ring.xml entry */
	private File save(String name) throws Exception {
		((EditText) activity.findViewById(R.id.et_save_ring_name)).setText(name);
		click(R.id.btn_save);
		TestApp.await(() -> activity.findViewById(R.id.btn_look).isShown());
		// Exactly one file whose name starts with the given name and a dot must exist, whatever
		// extension the activity chose.
		File[] files = new File(AppDirManager.getDirPath(AppDirManager.DirType.RECORDINGS)).listFiles((d, f) -> f.startsWith(name + "."));
		assertEquals(1, files.length);
		// Waits for the list file to hold an entry whose localPath is the saved file.
		TestApp.await(() -> TestApp.read(xml).contains("localPath=\"" + files[0].getPath() + "\""));
		return files[0];
	}

	@Test
	public void recordPreviewAndSave() throws Exception {
		short[] pcm = sine(2);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int pos;

			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				// Hands out at most what is left, so after the 88200 samples of two seconds every
				// read returns 0.
				int n = Math.min(size, pcm.length - pos);
				System.arraycopy(pcm, pos, buf, offset, n);
				pos += n;
				return n;
			}
		});
		click(R.id.btn_record_ring);
		click(R.id.btn_record);
		// Waits until the recorder has taken the full two seconds, 88200 samples at 44100 Hz,
		// before stopping.
		TestApp.await(() -> AudioRecorder.getInstance().getDuration() == 2000);
		click(R.id.btn_record);
		String recording = AudioRecorder.getInstance().getOutputPath("mp3");
		// Registers a 2000 ms duration for the recording's path, so the shadow MediaPlayer can
		// prepare it for preview.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MakeRingRecordFragment edit = (MakeRingRecordFragment) activity.editFragment;
		TestApp.await(() -> edit.mediaPlayer != null);
		click(R.id.btn_play);
		Button play = (Button) activity.findViewById(R.id.btn_play);
		assertEquals("停止试听", play.getText().toString());
		// Advancing 2100 ms passes the 2000 ms end, and the button label must go back to the play
		// label.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("试听", play.getText().toString());

		click(R.id.btn_next);
		// Saving with an empty name only shows a toast asking for one.
		click(R.id.btn_save);
		assertEquals("请输入铃声名称", ShadowToast.getTextOfLatestToast());
		String dir = AppDirManager.getDirPath(AppDirManager.DirType.RECORDINGS);
		// A file already holding the next name, so that save is refused as a duplicate.
		new File(dir + "旧录音.mp3").createNewFile();
		((EditText) activity.findViewById(R.id.et_save_ring_name)).setText("旧录音");
		click(R.id.btn_save);
		assertEquals("已有同名铃声，请换一个名称", ShadowToast.getTextOfLatestToast());

		File saved = save("新录音");
		assertEquals(dir + "新录音.mp3", saved.getPath());
		int ms = Wave.process(saved.getPath(), null).getDurationMs();
		// The decoded length must be at least the 2000 ms recorded and less than 150 ms longer.
		assertTrue("" + ms, ms >= 2000 && ms < 2150);
	}

	@Test
	public void cutSongAndSave() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "Music/夜曲.mp3");
		song.getParentFile().mkdirs();
		// 44100 Hz, 16-bit, mono, signed, little-endian, matching the byte layout written below.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(44100, 16, 1, true, false));
		// Ten seconds × 44100 samples × 2 bytes = 882000 bytes.
		byte[] pcm = new byte[44100 * 2 * 10];
		short[] samples = sine(10);
		for (int i = 0; i < samples.length; i++) {
			// Low byte first, then the high byte, which is the little-endian order the encoder was
			// told to expect.
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try (FileOutputStream out = new FileOutputStream(song)) {
			// Encodes in chunks of the encoder's PCM buffer size; the last chunk is shortened to
			// what is left.
			for (int p = 0; p < pcm.length; p += encoder.getPCMBufferSize())
				out.write(mp3, 0, encoder.encodeBuffer(pcm, p, Math.min(encoder.getPCMBufferSize(), pcm.length - p), mp3));
			// encodeFinish flushes the frames the encoder still holds.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		}
		// Kept to show later that cutting never changes the source song.
		long songSize = song.length();
		File bad = new File(song.getParentFile(), "坏歌.mp3");
		// An .mp3 whose bytes are plain text, for the unsupported-format path.
		Files.write(bad.toPath(), "no audio".getBytes());
		HostProviders.install();
		for (File file : new File[] { song, bad }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.TITLE, file.getName().replace(".mp3", ""));
			row.put(MediaStore.Audio.Media.DATA, file.getPath());
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		}

		click(R.id.btn_choose_song);
		ListView list = (ListView) activity.findViewById(R.id.lv_music);
		// The text file is listed first, at position 0.
		assertEquals("坏歌", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("不支持这首歌曲的格式", ShadowToast.getTextOfLatestToast());
		// The real song sits at position 1.
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		((SeekBar) activity.findViewById(R.id.sb_range_start)).setProgress(200);
		((SeekBar) activity.findViewById(R.id.sb_range_end)).setProgress(700);
		// The saved clip is then expected to last 5000 ms, give or take 60, from the 200–700 range
		// set on the bars.
		click(R.id.btn_next);
		assertEquals("夜曲", ((EditText) activity.findViewById(R.id.et_save_ring_name)).getText().toString());

		File saved = save("夜曲");
		int ms = Wave.process(saved.getPath(), null).getDurationMs();
		assertTrue("" + ms, Math.abs(ms - 5000) < 60);
		// The source song keeps its original size.
		assertEquals(songSize, song.length());
		// The list entry records the name, an empty artist and a duration of 5 seconds.
		assertTrue(TestApp.read(xml).contains("name=\"夜曲\" artist=\"\" duration=\"5\""));
	}
}
