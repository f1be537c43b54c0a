/*
 * Keeps one process-wide map from URL to soft reference, so the garbage collector may drop cached
 * drawables under memory pressure. The caller thread and the loader threads both lock that map
 * before touching it.
 */
package com.soldaren.ringtone.util;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads images by URL: a drawable already loaded is returned at once, any other is loaded on a
 * DrawableLoadThread (file cache first, then the network) and handed to the callback with its URL.
 */
public class ImageLoader {
	static final String logTag = ImageLoader.class.getSimpleName();
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageLoadCallback {
		public void onImageLoaded(Drawable drawable, String imageUrl);
	}

	public static Drawable loadImage(String imageUrl, ImageLoadCallback callback) {
		return loadDrawable(imageUrl, callback);
	}

	public static Drawable loadDrawable(String imageUrl, ImageLoadCallback callback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// A reference whose drawable has been collected counts as a miss and falls through to
			// a reload.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// The file name comes from the URL's hashCode, so the same URL always maps to the same
		// cache file. Null is returned now, and the drawable arrives later through the callback.
		new DrawableLoadThread(imageUrl, FileCache.getCacheDir() + "img_" + imageUrl.hashCode(),
				new ImageResultHandler(callback, imageUrl)).start();
		return null;
	}

	// Runs on the loader thread.
	static Drawable loadDrawable(String imageUrl, String localPath) {
		// An existing cache file skips the network. A failed download returns null, and nothing is
		// cached.
		if (!new File(localPath).exists() && !NetUtils.downloadFile(imageUrl, localPath, false)) {
			return null;
		}
		Drawable drawable = Drawable.createFromPath(localPath);
		if (drawable != null) {
			synchronized (imageCache) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
			}
		}
		return drawable;
	}
}
