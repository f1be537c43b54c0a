/*
 * Bound service that plays rings from a RingDataSource list, starting at once for local or fully
 * downloaded files and otherwise requesting a download and waiting. Download callbacks, player
 * completion and phone-call changes arrive on other threads and become numbered messages for
 * PlayerMessageHandler. Every status change goes through notifyStatus, which sets playStatus,
 * tells the current list and sends a broadcast.
 */
package com.soldaren.ringtone.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.RingDownloadListener;
import com.soldaren.ringtone.util.DownloadSongInfo;
import com.soldaren.ringtone.util.RingDownloadDatabase;

import java.util.Timer;

/**
 * 铃声播放服务：下载铃声，边下边播，播完接着播下一首。
 * 状态：0 加载中，1 播放，2 暂停，3 播放完毕，4 停止，5 失败
 */
public class PlayerService extends Service implements RingDownloadListener, BasePlayer.OnCompletionListener {
	static final String TAG = "PlayerService";

	public enum PlayAction {
		SET_PLAY, CANCEL_PLAY, STATUS_CHANGE
	}

	// 下载失败消息（3005）携带的信息
	static class PendingDownload {
		DownloadSongInfo songInfo;
		int errorCode;

		PendingDownload(DownloadSongInfo info, int code) {
			songInfo = info;
			errorCode = code;
		}
	}

	public class ServiceBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * Static, so the current song and list outlive any one service instance until onDestroy sets
	 * them to null.
	 */
	static DownloadSongInfo currentSong = null;
	static RingDataSource playlist = null;
	// 对话框显示时不自动播放下一首
	static boolean disableAutoNext = false;

	boolean waitingToPlay = false;
	boolean pausedByUser = false;
	boolean pausedForBuffer = false;
	boolean pausedByCall = false;
	boolean inCall = false;
	boolean playing = false;
	int playStatus = 4;
	int currentIndex = 0;
	int duration = 0;
	BasePlayer player = null;
	Timer progressTimer = null;
	final Object timerLock = new Object();
	Handler handler = null;
	RingDownloadDatabase downloadManager = null;
	private int failedReason = 0;
	private long requestTime = 0;
	private final IBinder binder = new ServiceBinder();
	/**
	 * Call states become message 3201 when idle and 3202 otherwise, handled on the handler's
	 * thread.
	 */
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			handler.sendEmptyMessage(state == TelephonyManager.CALL_STATE_IDLE ? 3201 : 3202);
		}
	};

	/**
	 * Both setters write the same flag.
	 */
	public static void setDialogShown(boolean shown) {
		disableAutoNext = shown;
	}

	public static void setDialogShowing(boolean showing) {
		disableAutoNext = showing;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new PlayerMessageHandler(this);
		downloadManager = RingDownloadDatabase.getInstance(this);
		// Registers as the download manager's player and listener so download events reach
		// onStart, onProgress, onFinish and onError.
		downloadManager.setPlayer(this);
		downloadManager.addListener(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		// Runs after the phone listener is removed; stopping before the player is released cancels
		// the timer and stops the player while it still exists.
		stopPlay();
		if (player != null) {
			PlayerManager.getInstance().release();
			player = null;
		}
		downloadManager.reset();
		// handler is cleared under timerLock, the same lock that guards progressTimer; callbacks
		// copy handler to a local and skip posting once it is null.
		synchronized (timerLock) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		currentSong = null;
		playlist = null;
		super.onDestroy();
	}

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	public void play(RingDataSource list, int index) {
		// Switching to another list first tells the old list CANCEL_PLAY with index -1.
		if (playlist != null && playlist != list) {
			playlist.onPlayerStatus(PlayAction.CANCEL_PLAY, -1);
		}
		playSong(list, index);
	}

	public void playRingList(RingDataSource list, int index) {
		play(list, index);
	}

	/**
	 * 播放列表中的第index首：本地文件直接播放，否则请求下载，缓冲足够后由PlayerMessageHandler开始播放
	 */
	void playSong(RingDataSource list, int index) {
		// Stops and notifies before the index check, so a null ring still ends the previous
		// playback.
		stopPlay();
		RingData ring = list.getRing(index);
		if (ring == null) {
			return;
		}
		playlist = list;
		currentIndex = index;
		pausedByUser = false;
		failedReason = 0;
		requestTime = System.currentTimeMillis();
		list.onPlayerStatus(PlayAction.SET_PLAY, index);
		// A local filePath wins: the song is wrapped in a DownloadSongInfo with zero sizes and
		// played directly.
		if (ring.filePath != null && ring.filePath.length() > 0) {
			currentSong = new DownloadSongInfo(ring.name, ring.artist, ring.getRidNumber(), 0, 0, 0, "", "");
			currentSong.isLocalFile = true;
			currentSong.localPath = ring.filePath;
			playCurrentSong();
			return;
		}
		// 只有铃声文件地址的铃声（如当前彩铃）不指定格式，直接下载该文件
		String format = ring.hasRingFile() && !ring.hasOnlineSource() ? "" : PlayerManager.getInstance().isSupportAAC() ? "aac" : "mp3";
		// Format is empty for a ring with only a ring file and no online source, else aac when
		// supported, otherwise mp3. A null request reports status 5; a complete download plays
		// now; anything else, totalSize below 0 included, waits with status 0.
		currentSong = downloadManager.requestDownload(ring, format);
		if (currentSong == null) {
			notifyStatus(5);
		} else if (currentSong.totalSize >= 0 && currentSong.downSize >= currentSong.totalSize) {
			playCurrentSong();
		} else {
			waitingToPlay = true;
			notifyStatus(0);
		}
	}

	public void play() {
		playCurrentSong();
	}

	/**
	 * @return 1 表示当前没有歌曲，0 表示已开始播放（或播放失败，状态为5）
	 */
	public int playCurrentSong() {
		// Returns 0 even when loading fails, so callers must read status 5, not the return value,
		// to detect failure.
		if (currentSong == null) {
			return 1;
		}
		player = PlayerManager.getInstance().getCurrentPlayer();
		player.setCompletionListener(this);
		String path = currentSong.isLocalFile ? currentSong.localPath : currentSong.getFilePath();
		int ret = player.load(path);
		ClientLogger.getInstance().logRealPlay(currentSong.url, currentSong.name, player.getClass().getSimpleName(),
				getPlaySource(), (int) (System.currentTimeMillis() - requestTime), 0, 0, ret);
		if (ret != 0) {
			AppLogger.warn(TAG, "load failed: " + path + ", ret = " + ret);
			playing = false;
			notifyStatus(5);
			return 0;
		}
		pausedByUser = false;
		duration = player.getDuration();
		playing = true;
		notifyStatus(1);
		// 边下边播时定时检查缓冲
		if (!currentSong.isLocalFile && (currentSong.totalSize < 0 || currentSong.downSize < currentSong.totalSize)) {
			// Only a partly downloaded or unknown-size remote file gets the timer, fired after 1 s
			// and then every second; any old timer is cancelled so only one runs.
			synchronized (timerLock) {
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				progressTimer = new Timer();
				progressTimer.schedule(new ProgressTimerTask(this), 1000, 1000);
			}
		}
		return 0;
	}

	/**
	 * getStatus, getState and getPlayState all return the same playStatus.
	 */
	public int getStatus() {
		return playStatus;
	}

	public int getState() {
		return playStatus;
	}

	public int getPlayState() {
		return playStatus;
	}

	public int getCurrentRid() {
		return currentSong == null ? 0 : currentSong.rid;
	}

	public int getCurrentRidNumber() {
		return getCurrentRid();
	}

	public int getPlayingRid() {
		return getCurrentRid();
	}

	public String getPlaySource() {
		return playlist == null ? "" : playlist.getSourceName();
	}

	public void pause() {
		pausedByUser = true;
		pausePlay();
	}

	/**
	 * Status 2 is broadcast even when nothing is playing.
	 */
	void pausePlay() {
		if (player != null && playing) {
			player.pause();
		}
		notifyStatus(2);
	}

	/**
	 * Unlike pausePlay, this reports status 0 and leaves pausedByUser unchanged.
	 */
	void pauseForBuffer() {
		if (player != null) {
			player.pause();
		}
		notifyStatus(0);
	}

	public void resume() {
		resumePlay();
	}

	void resumePlay() {
		pausedByUser = false;
		// Three cases: resume a paused player, start the current song when no download is pending,
		// or keep reporting 0 while waiting for one.
		if (player != null && playing && player.isPaused()) {
			player.resume();
			notifyStatus(1);
		} else if (!waitingToPlay) {
			playCurrentSong();
		} else {
			notifyStatus(0);
		}
	}

	public void stop() {
		stopPlay();
	}

	public void stopPlay() {
		synchronized (timerLock) {
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
		}
		if (player != null) {
			player.stop();
		}
		// Status 4 goes out only if something was playing or waiting, so stopping an idle service
		// is silent.
		boolean active = playing || waitingToPlay;
		playing = false;
		waitingToPlay = false;
		pausedForBuffer = false;
		if (active) {
			notifyStatus(4);
		}
	}

	void notifyStatus(int status) {
		playStatus = status;
		if (playlist != null) {
			playlist.onPlayerStatus(PlayAction.STATUS_CHANGE, currentIndex);
		}
		Intent intent = new Intent("com.soldaren.ringtone.player");
		intent.putExtra("StatusChange", status);
		// FailedReason carries onError's last code only with status 5; every other status sends 0.
		intent.putExtra("FailedReason", status == 5 ? failedReason : 0);
		sendBroadcast(intent);
	}

	@Override
	public void onCompletion(BasePlayer p) {
		// Copying handler to a local keeps onDestroy's nulling of the field between check and use
		// from causing a NullPointerException.
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(3101);
		}
	}

	// 下载线程的回调，转到PlayerMessageHandler处理（服务销毁后不再处理）
	private void post(int what, Object obj) {
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, obj).sendToTarget();
		}
	}

	@Override
	public void onStart(DownloadSongInfo info) {
		post(3001, info);
	}

	@Override
	public void onProgress(DownloadSongInfo info) {
		post(3002, info);
	}

	@Override
	public void onFinish(DownloadSongInfo info) {
		post(3003, info);
	}

	@Override
	public void onError(DownloadSongInfo info, int errorCode) {
		// Stored before posting so a later status 5 broadcast can include it.
		failedReason = errorCode;
		post(3005, new PendingDownload(info, errorCode));
	}

	@Override
	public void onCancel(DownloadSongInfo info) {
	}
}
