/*
 * One shared instance holds the state of the ringtone being edited. setRecording or loadSong fills
 * that state, and each of them first calls release. setSelection sets the chosen span as
 * fractions, and save starts a worker thread that reports through the handler. makeType picks the
 * worker: 0 copies the recorded mp3 through a runnable, and 1 cuts a segment through a save
 * thread. cancelSave sets a volatile flag that the worker polls.
 */
package com.soldaren.ringtone.util;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.audio.Wave;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 铃声的编辑和保存：录音(makeType 0)存成mp3，歌曲(makeType 1)截取选中的一段，按原格式保存。
 * save的handler收到的消息：1 开始，2 进度(obj为Integer)，3 完成，4 失败(obj为提示文字)。
 */
public class WavDataProcess {
	private static final String TAG = "WavDataProcess";
	private static WavDataProcess instance = null;

	Handler handler;
	String sourcePath = "";
	/** 编辑时读取的文件 */
	String localFilePath = "";
	/** 选中部分的起止位置，占全长的比例 */
	float startFraction = 0.0F;
	float endFraction = 1.0F;
	Wave editor;

	private int makeType = 0;
	private String ringName = "";
	private int duration = 0;
	private volatile boolean cancelled = false;

	public synchronized static WavDataProcess getInstance() {
		if (instance == null)
			instance = new WavDataProcess();
		return instance;
	}

	/**
	 * 录音结束后调用，durationMs为录音时长
	 */
	public void setRecording(int durationMs) {
		// Clears earlier state first, so makeType returns to 0 and the selection covers the whole
		// recording.
		release();
		duration = durationMs;
		sourcePath = AudioRecorder.getInstance().getOutputPath("mp3");
		localFilePath = sourcePath;
	}

	/**
	 * 读入要截取的歌曲，格式读不了时返回false
	 */
	public boolean loadSong(String path, String name) {
		release();
		try {
			// On IOException, editor stays null because release cleared it, and a null result from
			// process also ends in false.
			editor = Wave.process(path, null);
		} catch (IOException e) {
			AppLogger.warn(TAG, "load song failed: " + e.getMessage());
		}
		if (editor == null)
			return false;
		makeType = 1;
		sourcePath = path;
		localFilePath = path;
		ringName = name;
		duration = editor.getDurationMs();
		return true;
	}

	public void setSelection(float start, float end) {
		startFraction = start;
		endFraction = end;
	}

	public int getMakeType() {
		return makeType;
	}

	public String getRingName() {
		return ringName;
	}

	/**
	 * 整段的时长，毫秒
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * 选中部分的时长，毫秒
	 */
	public int getRingDuration() {
		// Example: a duration of 30000 ms with a selection from 0.25 to 0.75 gives 15000 ms.
		return (int) (duration * (endFraction - startFraction));
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * 秒数换算成帧号
	 */
	int timeToFrame(double seconds) {
		// Rounds to the nearest frame and needs a loaded editor. Example: 2.0 s of a 44100 Hz mp3
		// with 1152 samples per frame is 76.56, which becomes frame 77.
		return (int) (seconds * editor.getSampleRate() / editor.getSamplesPerFrame() + 0.5);
	}

	public void save(String path, Handler h) {
		handler = h;
		// Reset before starting, so a cancel left over from an earlier save does not stop this
		// one.
		cancelled = false;
		if (makeType == 0) {
			new Thread(new WavProcessRunnable(this, path, h)).start();
		} else {
			new WavSaveThread(this, path, h).start();
		}
	}

	public void cancelSave() {
		cancelled = true;
	}

	public void release() {
		editor = null;
		makeType = 0;
		ringName = "";
		duration = 0;
		sourcePath = "";
		localFilePath = "";
		startFraction = 0.0F;
		endFraction = 1.0F;
	}

	/**
	 * 把录音组件录下的mp3存到dst；取消时删掉已写的部分，不再发消息
	 */
	static void saveRecording(WavDataProcess process, String src, String dst, Handler handler) {
		// Message 1 is sent before the files are opened, so the handler sees a start even when
		// opening fails.
		handler.sendEmptyMessage(1);
		File source = new File(src);
		File target = new File(dst);
		String error = null;
		try {
			FileInputStream in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long written = 0;
				int percent = 0;
				int read;
				// The flag is checked before each read, so a cancel takes effect within one 8 KB
				// buffer.
				while (!process.cancelled && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					written += read;
					// A message goes out only when the whole percent rises. Example: a
					// 1,000,000-byte source after 16,384 bytes is at 1 percent, so one message
					// with 1 is sent.
					if (written * 100 / source.length() > percent) {
						percent = (int) (written * 100 / source.length());
						handler.sendMessage(handler.obtainMessage(2, percent));
					}
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			// A full disk is recognised by the exception's message text, and any other IO error
			// gets the generic save error.
			int id = "No space left on device".equals(e.getMessage()) ? R.string.record_ring_sd_full : R.string.record_save_error;
			error = AppInfoUtils.getContext().getResources().getString(id);
		}
		// Cancel is checked first, so a cancelled copy deletes the target and sends no message,
		// even if an error also occurred.
		if (process.cancelled) {
			target.delete();
		} else if (error != null) {
			AppLogger.verbose(TAG, "save record error, msg:" + error);
			target.delete();
			Message message = handler.obtainMessage(4, error);
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
