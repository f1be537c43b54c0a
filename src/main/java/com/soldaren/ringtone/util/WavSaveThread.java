/*
 * Saves an edited or unedited wave recording on a background thread and reports through Handler
 * messages: 1 at the start, 3 on success, 4 on failure. When the selection covers less than the
 * whole clip, it turns the start and end fractions into frames, writes that segment to savePath
 * and runs Wave.process on the result. When the whole clip is selected, it renames the source if
 * both paths share a directory and copies it otherwise. The trimmed path and the start message go
 * to processor.handler, while the whole-clip outcome goes to the handler passed in.
 */
package com.soldaren.ringtone.util;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.audio.Wave;
import com.soldaren.videoringtone.R;

import java.io.File;

class WavSaveThread extends Thread {
    final Handler handler;
    final WavDataProcess processor;
    final String savePath;

    WavSaveThread(WavDataProcess processor, String savePath, Handler handler) {
        this.processor = processor;
        this.savePath = savePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.processor.handler.sendEmptyMessage(1);
        AppLogger.verbose("WavDataProcess", "begin to save, edit mode, local file:" + this.processor.localFilePath);
        if (!(this.processor.startFraction == 0.0F && this.processor.endFraction == 1.0F)) {
            // Duration times fraction times 0.001, e.g. a getDuration() of 30000 with
            // startFraction 0.25 gives 7.5 before timeToFrame.
            double startTime = this.processor.getDuration() * this.processor.startFraction * 0.001D;
            double endTime = this.processor.getDuration() * this.processor.endFraction * 0.001D;
            int startFrame = this.processor.timeToFrame(startTime);
            int endFrame = this.processor.timeToFrame(endTime);
            // Rounds to the nearest whole number, e.g. 7.5 to 22.5 gives 15.0 + 0.5, which logs
            // 15.
            AppLogger.verbose("WavDataProcess", "save ring, duration:" + (int)(endTime - startTime + 0.5D));

            File localFile = new File(this.savePath);

            try {
                // Writes endFrame - startFrame frames starting at startFrame.
                this.processor.editor.writeSegment(localFile, startFrame, endFrame - startFrame);
                Wave.ProgressCallback callback = new SaveCallback(this);
                Wave.process(this.savePath, callback);

            } catch (Exception e) {
                String msg;
                // An exact match on the exception message selects the storage-full text; any other
                // failure gets the generic save-error string, sent as message 4 with the text in
                // obj.
                if ("No space left on device".equals(e.getMessage())) {
                    msg = AppInfoUtils.getContext().getResources().getString(R.string.record_ring_sd_full);
                } else {
                    msg = AppInfoUtils.getContext().getResources().getString(R.string.record_save_error);
                }

                Message message = new Message();
                message.what = 4;
                message.obj = msg;
                this.processor.handler.sendMessage(message);
                AppLogger.verbose("WavDataProcess", "begin to save, edit mode, save error, msg:" + msg);
                return;
            }
            AppLogger.verbose("WavDataProcess", "begin to save, edit mode, save complete");
            this.processor.handler.sendEmptyMessage(3);
        } else {
            File sourceFile = new File(this.processor.sourcePath);
            File targetFile = new File(this.savePath);
            // Same directory means a rename, which moves the source; if the rename fails, message
            // 4 is sent without trying a copy.
            if (sourceFile.getParent().equals(targetFile.getParent())) {
                if (FileUtils.rename(this.processor.sourcePath, this.savePath)) {
                    this.handler.sendEmptyMessage(3);
                    return;
                }

                this.handler.sendEmptyMessage(4);
                return;
            }

            // Copying leaves the source file in place.
            if (FileUtils.copyFile(sourceFile, targetFile)) {
                this.handler.sendEmptyMessage(3);
                return;
            }

            this.handler.sendEmptyMessage(4);
        }
    }
}
