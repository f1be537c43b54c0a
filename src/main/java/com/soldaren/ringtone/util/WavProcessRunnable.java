/*
 * Passes its WavDataProcess, the recorder's mp3 output path, the given path and the handler to
 * WavDataProcess.saveRecording, so the save runs on whichever thread executes this Runnable.
 */
package com.soldaren.ringtone.util;

import android.os.Handler;

import com.soldaren.ringtone.player.AudioRecorder;

/**
 * mp3合成线程
 */
class WavProcessRunnable implements Runnable {
	final WavDataProcess process;
	final String path;
	final Handler handler;

	WavProcessRunnable(WavDataProcess owner, String path, Handler handler) {
		process = owner;
		this.path = path;
		this.handler = handler;
	}

	@Override
	public void run() {
		//将录音组件录下的音频存储在mp3文件中
		WavDataProcess.saveRecording(
				process, AudioRecorder.getInstance().getOutputPath("mp3"),
				path, handler);
	}
}
