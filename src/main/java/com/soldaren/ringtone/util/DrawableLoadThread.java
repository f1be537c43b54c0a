/*
 * Runs ImageLoader.loadDrawable on its own thread, then sends the result to the given Handler as a
 * message with what 0 and the drawable as obj. The receiver therefore handles the drawable on the
 * handler's thread.
 */
package com.soldaren.ringtone.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;

final class DrawableLoadThread extends Thread {
    final Handler handler;
    final String imageUrl;
    final String localPath;

    DrawableLoadThread(String imageUrl, String localPath, Handler handler) {
        this.imageUrl = imageUrl;
        this.localPath = localPath;
        this.handler = handler;
    }

    @Override
    public void run() {
        Drawable drawable = ImageLoader.loadDrawable(this.imageUrl, this.localPath);
        AppLogger.verbose(ImageLoader.logTag, "drawable = " + drawable);
        Message message = this.handler.obtainMessage(0, drawable);
        this.handler.sendMessage(message);
    }
}
