package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;

import com.soldaren.ringtone.activity.CategoryPanel.CategoryAdapter;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ImageLoader;
import com.soldaren.videoringtone.R;

class ImageDownloadCallback implements ImageLoader.ImageLoadCallback {
    final CategoryAdapter holder;
    final int position;

    ImageDownloadCallback(CategoryAdapter categoryAdapter, int i) {
        holder = categoryAdapter;
        position = i;
    }

    @Override
    public void onImageLoaded(Drawable image, String url) {
        if (position < holder.owner.categories.size() && !holder.owner.activity.isFinishing()) {
            AppLogger.verbose(CategoryPanel.TAG, "down load image return, pos:" + position);
            if (image == null) {
                AppLogger.verbose(CategoryPanel.TAG, "download iamge error, id:" + holder.owner.categories.get(position).categoryKey);
                holder.owner.categories.get(position).icon = holder.owner.activity.getResources().getDrawable(R.drawable.cate_6_normal);
            } else {
                holder.owner.categories.get(position).icon = image;
            }
            holder.owner.rotateHandler.sendMessage(holder.owner.rotateHandler.obtainMessage(1136, image));
        }
    }
}
