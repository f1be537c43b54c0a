/*
 * Receives an image that ImageLoader has loaded for a banner row and puts it into that row's
 * ImageView. It reaches the category panel's activity through the adapter. A null drawable, or one
 * that arrives after that activity has begun finishing, is dropped, and the view keeps its current
 * image.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ImageLoader;

class ImageViewSetter implements ImageLoader.ImageLoadCallback {
	final CategoryPanel.BannerAdapter adapter;
	final ImageView imageView;
	ImageViewSetter(CategoryPanel.BannerAdapter adapter, ImageView iv) {
		this.adapter = adapter;
		imageView = iv;
	}
	
	@Override
	public void onImageLoaded(Drawable drawable, final String imageUrl) {
		// 主要验证一下是否已经推出了分类界面
		if (!adapter.panel.activity.isFinishing() && drawable != null) {
			AppLogger.verbose(CategoryPanel.TAG, "set image drawable 1");
			imageView.setImageDrawable(drawable);
		}
	}
}
