/*
 * Holds one DuoAudioPlayer and one SystemMediaPlayer in a lazily built singleton and chooses
 * between them by an AAC-support flag. The flag comes from a stored preference when it reads
 * "true" or "false". Otherwise the constructor probes by playing a bundled silence.aac asset
 * through the system player and stores the outcome. getCurrentPlayer returns the system player
 * when AAC is supported and the decoder-based player otherwise, and setSupportAAC overwrites the
 * stored flag.
 */
package com.soldaren.ringtone.player;

import android.content.res.AssetFileDescriptor;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;

import java.io.IOException;

/**
 * PlayerManager
 * 播放引擎管理器
 * 根据系统是否支持AAC选择播放器
 */
public class PlayerManager {
    private static PlayerManager instance = null;

    private static final String TAG = PlayerManager.class.getSimpleName();
    private static final String PREF_KEY_SUPPORT_AAC = "PREF_SUPPORT_AAC";

    private DuoAudioPlayer audioPlayer = null;
    private SystemMediaPlayer aacPlayer = null;
    private boolean supportAAC = false; // 默认不支持

    private PlayerManager(){
        aacPlayer = new SystemMediaPlayer();
        audioPlayer = new DuoAudioPlayer();
        supportAAC = testSupportAAC();
        AppLogger.verbose(TAG, "isSupportAAC = " + supportAAC);
    }


    public boolean isSupportAAC() {
        return supportAAC;
    }

    /**
     * Not synchronized; the first call builds both players and may run the AAC probe on the
     * calling thread.
     */
    public static PlayerManager getInstance(){
        if(instance==null){
            instance = new PlayerManager();
        }
        return instance;
    }

    public void release(){
        if(aacPlayer!=null){
            aacPlayer.stop();
            aacPlayer.release();
        }

        if(audioPlayer!=null){
            audioPlayer.stop();
            audioPlayer.release();
        }

        // Clearing the instance makes the next getInstance build new players and read the flag
        // again.
        instance = null;
    }

    public BasePlayer getCurrentPlayer(){
        return supportAAC?aacPlayer:audioPlayer;
    }

    public BasePlayer getAudioPlayer(){
        if(audioPlayer==null){
            audioPlayer = new DuoAudioPlayer();
        }
        return audioPlayer;
    }

    public BasePlayer getAacPlayer(){
        if(aacPlayer==null){
            aacPlayer = new SystemMediaPlayer();
        }
        return aacPlayer;
    }

    // 将支持AAC的标志存入preference
    public void setSupportAAC(boolean support){
        supportAAC = support;
        PrefsHelper.putString(null, PREF_KEY_SUPPORT_AAC, support ? "true" : "false");
        AppLogger.verbose("aac", (support? "": "NOT") + "support AAC from play error." );
    }

    private boolean testSupportAAC(){
        boolean ret = true;

        // 先从preference中读取是否支持AAC
        String savedSupport = PrefsHelper.getString(null, PREF_KEY_SUPPORT_AAC);
        // No stored value, or any value other than true or false, falls through to the probe.
        if(savedSupport != null){
            if(savedSupport.equalsIgnoreCase("true")){
                AppLogger.verbose("aac", "support AAC from sharedpreference." );
                return true;
            } else if(savedSupport.equalsIgnoreCase("false")) {
                AppLogger.verbose("aac", "NOT support AAC from sharedpreference." );
                return false;
            }
        }

        // Preference没有存储是否支持AAC
        // 打开测试用的音频文件描述符
        AssetFileDescriptor afd = AppInfoUtils.getSilenceAssetFd("silence.aac");
        // Without the asset the result is false and is stored, so later instances skip the probe.
        if(afd == null){
            AppLogger.warn(TAG, "failed to get silence.aac file descriptor.");
            ret = false;
            PrefsHelper.putString(null, PREF_KEY_SUPPORT_AAC, "false");
        }else {
            AppLogger.verbose(TAG, "silence.aac file descriptor: " + afd.toString());
            try{
                // A nonzero return from playAsset or any exception counts as unsupported.
                int res = aacPlayer.playAsset(afd);
                if(res != 0){
                    ret = false;
                }
            }catch(Exception e){
                e.printStackTrace();
                AppInfoUtils.reportEvent("testAAC Error!\ndevice name: " + AppInfoUtils.getDeviceModel()
                        + "\n sysver: " + AppInfoUtils.getOsVersion() + "\n" + FileLogger.stackTraceToString(e));
                ret = false;
            }

            // The probe player is reset whatever the outcome; a failure to close the descriptor
            // also marks AAC unsupported.
            aacPlayer.reset();

            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                AppInfoUtils.reportEvent("Exception caught when close AssetFileDescriptor.\ndevice name: "
                        + AppInfoUtils.getDeviceModel() + "\n sysver: " + AppInfoUtils.getOsVersion()
                        + "\n" + FileLogger.stackTraceToString(e));
                ret = false;
            }

            AppLogger.verbose(TAG, "supportAAC: " + ret);
            AppLogger.verbose("aac", (ret? "": "NOT") + "support AAC from test play." );
            // The result is persisted, so the probe runs at most once while the preference holds a
            // valid value.
            PrefsHelper.putString(null, PREF_KEY_SUPPORT_AAC, ret ? "true" : "false");
        }

        return ret;
    }
}
