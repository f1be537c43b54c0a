/*
 * A Handler that ignores msg.what and passes each message's obj, cast to Drawable, to the callback
 * together with the file name fixed at construction.
 */
package com.soldaren.ringtone.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class ImageResultHandler extends Handler {
	final ImageLoader.ImageLoadCallback listener;
	final String fileName;

	ImageResultHandler(ImageLoader.ImageLoadCallback listener, String fileName) {
		super();
		this.listener = listener;
		this.fileName = fileName;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.onImageLoaded((Drawable) msg.obj, fileName);
	}
}
