/*
 * Takes the result of loading one category icon and stores it on that category of the panel. A
 * null image gets a bundled default icon instead. The whole update is skipped if the category list
 * has shrunk below the position or the activity is finishing. A NOTIFY_CATEGORY_MSG message on
 * rotateHandler then asks the panel to refresh.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;

import com.soldaren.ringtone.activity.CategoryPanel.CategoryAdapter;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ImageLoader;
import com.soldaren.videoringtone.R;

class ImageDownloadCallback implements ImageLoader.ImageLoadCallback {
    final CategoryAdapter adapter;
    final int position;

    ImageDownloadCallback(CategoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onImageLoaded(Drawable image, String url) {
        if (position < adapter.owner.categories.size() && !adapter.owner.activity.isFinishing()) {
            AppLogger.verbose(CategoryPanel.TAG, "down load image return, pos:" + position);
            if (image == null) {
                AppLogger.verbose(CategoryPanel.TAG, "download iamge error, id:" + adapter.owner.categories.get(position).categoryKey);
                adapter.owner.categories.get(position).icon = adapter.owner.activity.getResources().getDrawable(R.drawable.cate_6_normal);
            } else {
                adapter.owner.categories.get(position).icon = image;
            }
            // The message carries the image as delivered, which is null on failure even though a
            // fallback icon was stored.
            adapter.owner.rotateHandler.sendMessage(adapter.owner.rotateHandler.obtainMessage(CategoryPanel.NOTIFY_CATEGORY_MSG, image));
        }
    }
}
