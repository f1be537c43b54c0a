/*
 * Handles download, buffer, call-state and completion messages for PlayerService on the handler's
 * thread, reading and writing the service fields and the static current song. Download messages
 * act only when their rid matches the current song. They copy size and path data, start a song
 * that was waiting for data, or resume one paused for buffering. Message 3100 pauses playback when
 * buffered data runs low. 3101 stops the finished song and may advance the playlist, and 3201 and
 * 3202 pause and resume around phone calls.
 */
package com.soldaren.ringtone.player;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.DownloadSongInfo;

class PlayerMessageHandler extends Handler {
    final PlayerService service;

    PlayerMessageHandler(PlayerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3001: {
                // 1.download start
                DownloadSongInfo info = (DownloadSongInfo) msg.obj;
                if ((PlayerService.currentSong != null) && (info != null)
                        && (info.rid == PlayerService.currentSong.rid)) {
                    // Copies total size, path, local flag and bitrate into the current song; later
                    // buffer checks depend on bitrate.
                    PlayerService.currentSong.totalSize = info.totalSize;
                    PlayerService.currentSong.localPath = info.localPath;
                    PlayerService.currentSong.isLocalFile = info.isLocalFile;

                    PlayerService.currentSong.bitrate = info.bitrate; // 码率
                    AppLogger.verbose(PlayerService.TAG, "download_start message: bitrate = "+PlayerService.currentSong.bitrate);
                }
                break;
            }
            case 3002: {
                // 2.Download Progress
                DownloadSongInfo info = (DownloadSongInfo) msg.obj;
                if ((PlayerService.currentSong == null) || (info == null)
                        || (info.rid != PlayerService.currentSong.rid)) {
                    break;
                }
                PlayerService.currentSong.downSize = info.downSize;

                // A waiting song starts once downloaded bytes exceed bitrate*10/8 or the download
                // is complete; with bitrate 128 that is more than 160. A user pause only sends
                // status 2, and the waiting flag clears either way.
                if (service.waitingToPlay) {
                    // 缓存的数据足够或已下载完毕，则可播放
                    if (PlayerService.currentSong.downSize > (PlayerService.currentSong.bitrate * 10 / 8)
                            || (PlayerService.currentSong.downSize == PlayerService.currentSong.totalSize)) {
                        if (!service.pausedByUser) {
                            AppLogger.verbose(PlayerService.TAG, "download_progress message: start play, bitrate = "+PlayerService.currentSong.bitrate);
                            // A return of 1 is reported as the current song being null.
                            if(service.playCurrentSong() == 1){
                                AppInfoUtils.reportEvent("play from PlayerService download progress message handler, currentSong is null!");
                            }
                        } else {
                            service.notifyStatus(2);
                        }

                        AppLogger.verbose(PlayerService.TAG, "Download Enough, Start Play!");
                        service.waitingToPlay = false;
                    }
                }
                if (service.pausedForBuffer) {
                    // 因缓冲不足而暂停，已缓冲的数据足够时继续播放
                    int buffered;
                    // Buffered equals downloaded minus played bytes: totalSize 4000000, duration
                    // 240000 and position 30000 mean 500000 played, so downSize 600000 leaves
                    // 100000; with no total size, played bytes are bitrate*position/8000.
                    if (PlayerService.currentSong.totalSize > 0) {
                        buffered = PlayerService.currentSong.downSize
                                - (int) ((float) service.player.getPosition() * PlayerService.currentSong.totalSize / service.duration);
                    } else {
                        buffered = PlayerService.currentSong.downSize
                                - (int) ((float) PlayerService.currentSong.bitrate * service.player.getPosition() / 8000.0F);
                    }
                    // Resuming needs more than bitrate*10/8, while 3100 pauses below bitrate*5/8;
                    // with bitrate 128 that means resume above 160 and pause below 80.
                    if (buffered > PlayerService.currentSong.bitrate * 10 / 8) {
                        if (!service.pausedByUser) {
                            service.resumePlay();
                        } else {
                            service.notifyStatus(2);
                        }

                        service.pausedForBuffer = false;
                    }
                }
                break;
            }
            case 3003: {
                // 3.Download finish
                AppLogger.verbose(PlayerService.TAG, "PlayerService: MESSAGE_DONLOAD_FINISH received!");
                DownloadSongInfo info = (DownloadSongInfo) msg.obj;
                if ((info != null) && (PlayerService.currentSong != null)
                        && (PlayerService.currentSong.rid == info.rid)) {
                    // A finished download releases both kinds of wait at once, with no size check.
                    if (service.waitingToPlay) {
                        if (!service.pausedByUser) {
                            if(service.playCurrentSong() == 1){
                                AppInfoUtils.reportEvent("play from PlayerService download finish message handler, currentSong is null!");
                            }
                        } else {
                            service.notifyStatus(2);
                        }
                        service.waitingToPlay = false;
                    }
                    if (service.pausedForBuffer) {
                        if (!service.pausedByUser) {
                            service.resumePlay();
                        } else {
                            service.notifyStatus(2);
                        }
                        service.pausedForBuffer = false;
                    }
                }
                break;
            }
            case 3004: {
                // 4.Download Timeout
                DownloadSongInfo info = (DownloadSongInfo) msg.obj;
                if (null == info) {
                    break;
                }
                service.downloadManager.updateSongInfo(info);
                break;
            }
            case 3005: {
                // 5.Download failed
                PlayerService.PendingDownload pending = (PlayerService.PendingDownload) msg.obj;
                if (null == pending) {
                    break;
                }
                DownloadSongInfo info = pending.songInfo;
                if (null == info) {
                    break;
                }
                // Partial progress is recorded even when there is no current song.
                if (info.downSize > 0) {
                    service.downloadManager.updateDownloadProgress(info.downSize, info.rid);
                }
                if (PlayerService.currentSong == null) {
                    break;
                }
                // Playback stops only when the failed download is the current song and it is
                // playing; status 5 is sent in every case past the null checks.
                if ((info.rid == PlayerService.currentSong.rid) && (service.playing)) {
                    service.stopPlay();
                }
                service.notifyStatus(5);
                break;
            }
            case 3201: {
                // call idle
                service.inCall = false;
                if (service.pausedByCall) {
                    service.pausedByCall = false;

                    // After a call, playStatus 2 resumes the paused song and any other value
                    // restarts it through playCurrentSong.
                    if (service.playStatus == 2) {
                        service.resumePlay();
                    }
                    else if(service.playCurrentSong() == 1){
                        AppInfoUtils.reportEvent("play from PlayerService call idle message handler, currentSong is null!");
                    }
                }
                break;
            }
            case 3202: {
                // call ringing or in progress
                service.inCall = true;
                // Only playStatus 1 is paused and flagged pausedByCall, so call idle acts only on
                // songs this message paused.
                if (service.playStatus == 1) {
                    service.pausePlay();
                    service.pausedByCall = true;
                }
                break;
            }
            case 3100: {
                if (PlayerService.currentSong == null)
                    break;
                int position = service.player.getPosition();
                int buffered = 1234567890;
                // Played bytes are subtracted only while a known-size download is incomplete or
                // when totalSize is negative; otherwise buffered keeps its initial value.
                if ((PlayerService.currentSong.totalSize > 0) && (PlayerService.currentSong.downSize < PlayerService.currentSong.totalSize)) {
                    buffered = PlayerService.currentSong.downSize - (int) ((float) position * PlayerService.currentSong.totalSize / service.duration);
                } else if (PlayerService.currentSong.totalSize < 0) {
                    buffered = PlayerService.currentSong.downSize - (int)((float)position * PlayerService.currentSong.bitrate / 8000.0F);
                }
                // Below bitrate*5/8 playback pauses and pausedForBuffer is set, which message 3002
                // checks before resuming.
                if (buffered < PlayerService.currentSong.bitrate * 5 / 8) {
                    service.pauseForBuffer();
                    service.pausedForBuffer = true;
                }
                break;
            }
            case 3101: {

                // 停止计时器
                if (service.progressTimer != null) {
                    // The progress timer is cancelled and cleared before the song stops and status
                    // 3 is sent.
                    service.progressTimer.cancel();
                    service.progressTimer = null;
                }

                service.stopPlay();
                service.notifyStatus(3);

                // 继续播放下一首歌曲
                if (AppInfoUtils.isContinuousPlayEnabled() && AppInfoUtils.isAlwaysTrue() && !PlayerService.disableAutoNext
                        && (PlayerService.playlist.getRingCount() > 1)) {
                    // Advances with wraparound: index 4 of 5 songs goes to 0; this happens only
                    // with more than one song and auto-next not disabled.
                    service.currentIndex = (service.currentIndex + 1) % PlayerService.playlist.getRingCount();
                    service.playSong(PlayerService.playlist, service.currentIndex);
                }

                break;
            }
            case 3200: {
                // Plays the song at the current index of the playlist.
                service.playSong(PlayerService.playlist, service.currentIndex);
                break;
            }
            default:
                break;
        }
    }
}
