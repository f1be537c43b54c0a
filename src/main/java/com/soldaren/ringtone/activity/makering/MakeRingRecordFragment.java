/*
 * Provides one editing page for both recording and song trimming, with songMode (read from the
 * activity's currentStep) choosing between them. A state machine (record → recording → recorded ↔
 * playing) drives the buttons. Record toggles the AudioRecorder; play prepares a MediaPlayer on
 * WavDataProcess's source and starts a 200 ms timer. On each timer tick, message 57 refreshes the
 * time and, in song mode, stops at the end mark. Two seek bars give start and end in thousandths
 * of the duration; they are kept in order and pushed into WavDataProcess.
 */
package com.soldaren.ringtone.activity.makering;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.WavDataProcess;
import com.soldaren.videoringtone.R;

import java.util.Timer;

/**
 * 编辑页，录音(record_edit)和截取歌曲(song_edit)共用：录音、试听、选择截取的范围，然后去保存。
 */
public class MakeRingRecordFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "MakeRingRecordFragment";

	public enum RecordState {
		record, recording, recorded, playing
	}

	/**
	 * Song mode switches to recorded in onCreateView, since there is nothing to record.
	 */
	RecordState state = RecordState.record;
	/** SeekTester的结果：为true时试听从选中的起点开始 */
	boolean seekTestResult;
	/** MediaPlayerInitThread做完跳转测试后才创建 */
	MediaPlayer mediaPlayer;
	/**
	 * Created on the main thread, so message 57 is handled where the views can be touched.
	 */
	Handler handler = new RecordHandler();

	private boolean songMode;
	private Timer timer;
	private RecordFragmentDialogHost dialogHost = new RecordFragmentDialogHost();
	private TextView timeText;
	private TextView rangeText;
	private SeekBar startBar;
	private SeekBar endBar;
	private Button recordButton;
	private Button playButton;
	private Button nextButton;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The activity sets currentStep before committing this fragment, so it already tells
		// record_edit from song_edit here.
		songMode = MakeRingActivity.MakeRingStep.song_edit.equals(((MakeRingActivity) getActivity()).currentStep);
		// mediaPlayer stays null until this thread finishes, and startPlay ignores clicks until
		// then.
		new MediaPlayerInitThread(this).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_makering_record, container, false);
		timeText = (TextView) view.findViewById(R.id.tv_record_time);
		rangeText = (TextView) view.findViewById(R.id.tv_song_range);
		startBar = (SeekBar) view.findViewById(R.id.sb_range_start);
		endBar = (SeekBar) view.findViewById(R.id.sb_range_end);
		recordButton = (Button) view.findViewById(R.id.btn_record);
		playButton = (Button) view.findViewById(R.id.btn_play);
		nextButton = (Button) view.findViewById(R.id.btn_next);
		recordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		startBar.setOnSeekBarChangeListener(this);
		endBar.setOnSeekBarChangeListener(this);
		if (songMode) {
			state = RecordState.recorded;
			view.findViewById(R.id.layout_song_range).setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
		}
		updateViews();
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_record) {
			// The state decides what record does: start, stop, or, after a take, ask whether to
			// discard it and record again.
			if (state == RecordState.record) {
				startRecord();
			} else if (state == RecordState.recording) {
				stopRecord();
			} else {
				dialogHost.showDiscardDialog();
			}
		} else if (view.getId() == R.id.btn_play) {
			if (state == RecordState.playing) {
				stopPlay();
			} else {
				startPlay();
			}
		} else if (view.getId() == R.id.btn_next) {
			// Stops playback and its timer before leaving the page.
			stopPlay();
			((MakeRingActivity) getActivity()).switchToStep(MakeRingActivity.MakeRingStep.save);
		}
		// Runs after every click so labels and visibility follow the new state.
		updateViews();
	}

	private void startRecord() {
		// On failure the state stays record and a dialog offers to reset.
		if (!AudioRecorder.getInstance().start()) {
			dialogHost.showResetDialog();
			return;
		}
		state = RecordState.recording;
		startTimer();
	}

	private void stopRecord() {
		stopTimer();
		AudioRecorder.getInstance().stop();
		// The duration is handed over after stopping, so it covers the whole take.
		WavDataProcess.getInstance().setRecording(AudioRecorder.getInstance().getDuration());
		state = RecordState.recorded;
	}

	private void startPlay() {
		if (mediaPlayer == null) {
			// 跳转测试还没做完
			return;
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(WavDataProcess.getInstance().getSourcePath());
			mediaPlayer.setOnCompletionListener(new RecordCompletionListener(this));
			mediaPlayer.prepare();
			// Seeks only when the test passed; otherwise playback starts at 0 even in song mode,
			// and the tick check still stops it at the end mark.
			if (seekTestResult) {
				mediaPlayer.seekTo(getStartMs());
			}
			mediaPlayer.start();
		} catch (Exception e) {
			AppLogger.warn(TAG, "play failed: " + e);
			Toast.makeText(getActivity(), R.string.makering_play_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		state = RecordState.playing;
		startTimer();
	}

	private void stopPlay() {
		// The guard means stop is only called on a playing player; onPlayCompleted then returns to
		// recorded.
		if (state == RecordState.playing) {
			mediaPlayer.stop();
			onPlayCompleted();
		}
	}

	/**
	 * Also called by RecordCompletionListener when playback reaches the end.
	 */
	void onPlayCompleted() {
		stopTimer();
		state = RecordState.recorded;
		updateViews();
	}

	/**
	 * 丢掉录音，回到开始录音前
	 */
	void discardRecording() {
		stopPlay();
		AudioRecorder.getInstance().release();
		WavDataProcess.getInstance().release();
		state = RecordState.record;
		updateViews();
	}

	/**
	 * 音频引擎已由调用者释放，这里停下播放和计时
	 */
	void reset() {
		// stopPlay runs first, while the state may still be playing; only then is the state forced
		// back to record.
		stopPlay();
		stopTimer();
		state = RecordState.record;
	}

	private void startTimer() {
		// Cancels any previous timer first so only one ticks at a time.
		stopTimer();
		timer = new Timer();
		// First run after 200 ms, then every 200 ms.
		timer.schedule(new RecordTimerTask(this), 200, 200);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops ticks already queued, so a late 57 cannot refresh the views after stopping.
		handler.removeMessages(57);
	}

	private int getStartMs() {
		// Progress counts out of 1000; for example, a 30000 ms duration with progress 250 gives
		// 30000*250/1000 = 7500 ms.
		return (int) (WavDataProcess.getInstance().getDuration() * startBar.getProgress() / 1000L);
	}

	private int getEndMs() {
		return (int) (WavDataProcess.getInstance().getDuration() * endBar.getProgress() / 1000L);
	}

	private void updateViews() {
		// timeText is null before onCreateView, so updates before the views exist are skipped.
		if (timeText == null)
			return;
		int ms;
		if (state == RecordState.recording) {
			ms = AudioRecorder.getInstance().getDuration();
		} else if (state == RecordState.playing) {
			ms = mediaPlayer.getCurrentPosition();
		} else {
			// When neither recording nor playing, shows the ring length from WavDataProcess.
			ms = WavDataProcess.getInstance().getRingDuration();
		}
		timeText.setText(formatTime(ms));
		if (songMode) {
			rangeText.setText(formatTime(getStartMs()) + " - " + formatTime(getEndMs()));
		}
		recordButton.setText(state == RecordState.record ? R.string.makering_record_start
				: state == RecordState.recording ? R.string.makering_record_stop : R.string.makering_record_again);
		playButton.setText(state == RecordState.playing ? R.string.makering_stop_play : R.string.makering_play);
		// Play and next appear only once there is audio to play or save.
		int visibility = state == RecordState.recorded || state == RecordState.playing ? View.VISIBLE : View.GONE;
		playButton.setVisibility(visibility);
		nextButton.setVisibility(visibility);
	}

	private static String formatTime(long ms) {
		// Minutes and seconds; for example, 75500 ms gives "01:15".
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 起点不能越过终点
		if (seekBar == startBar && progress > endBar.getProgress()) {
			endBar.setProgress(progress);
		} else if (seekBar == endBar && progress < startBar.getProgress()) {
			startBar.setProgress(progress);
		}
		// Sent as fractions from 0 to 1; for example, progress 250 becomes 0.25.
		WavDataProcess.getInstance().setSelection(startBar.getProgress() / 1000.0F, endBar.getProgress() / 1000.0F);
		updateViews();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onDestroy() {
		stopPlay();
		stopTimer();
		// Only a recorder still running is released here; a stopped one is left for
		// MakeRingActivity.onDestroy.
		if (AudioRecorder.getInstance().isRecording()) {
			AudioRecorder.getInstance().release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 57：计时，录音时显示已录的时长，试听时显示播放位置，截取时播到终点就停
	 */
	private class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 57) {
				// Only song mode stops at the end mark; a recording plays until its completion
				// listener fires.
				if (state == RecordState.playing && songMode && mediaPlayer.getCurrentPosition() >= getEndMs()) {
					stopPlay();
				}
				updateViews();
			}
		}
	}

	class RecordFragmentDialogHost {
		/**
		 * Gives the dialog listeners access to the fragment through this host.
		 */
		final MakeRingRecordFragment fragment = MakeRingRecordFragment.this;

		/**
		 * The positive choice goes to RecordDiscardDialogListener, which receives this host;
		 * cancel goes to RecordNoOpDialogListener.
		 */
		void showDiscardDialog() {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(R.string.makering_discard_record)
					.setPositiveButton(R.string.ok, new RecordDiscardDialogListener(this))
					.setNegativeButton(R.string.cancel, new RecordNoOpDialogListener(fragment)).show();
		}

		/**
		 * Shown when the recorder fails to start; the positive choice goes to
		 * RecordResetDialogListener with this host.
		 */
		void showResetDialog() {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(R.string.makering_record_failed)
					.setPositiveButton(R.string.ok, new RecordResetDialogListener(this))
					.setNegativeButton(R.string.cancel, new RecordNoOpDialogListener(fragment)).show();
		}
	}
}
