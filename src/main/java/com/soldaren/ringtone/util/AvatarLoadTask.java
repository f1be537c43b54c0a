/*
 * Downloads the avatar through ImageDownloadTask, then on the UI thread posts the resulting
 * Drawable to the owning PlatformInfoListener's handler as AVATAR_LOADED_CODE; the Drawable is
 * null when the download or decoding failed.
 */
package com.soldaren.ringtone.util;

import android.graphics.drawable.Drawable;
import android.os.Message;

class AvatarLoadTask
		extends ShareManager.ImageDownloadTask {
	final PlatformInfoListener owner;
	
	AvatarLoadTask(PlatformInfoListener owner, String url,
			String fileName) {
		super(url, fileName);
		this.owner = owner;
	}
	@Override
	public void onImageLoaded(Drawable drawable) {
		Message msg = new Message();
		msg.what = ShareManager.AVATAR_LOADED_CODE;
		msg.obj = drawable;
		owner.handler.sendMessage(msg);
	}
}
