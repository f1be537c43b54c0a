/*
 * Puts a loaded icon on the family list view that carries the same tag. If no view has that tag or
 * the drawable is null, nothing changes.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.soldaren.ringtone.util.ImageLoader;

class TaggedImageLoadCallback implements ImageLoader.ImageLoadCallback {
	final MoreOptionsController.SoftwareListAdapter owner;

	TaggedImageLoadCallback(MoreOptionsController.SoftwareListAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onImageLoaded(Drawable d, String tag) {
		ImageView iv = (ImageView) owner.controller.familyList.findViewWithTag(tag);
		if( iv!=null && d!=null ){
			iv.setImageDrawable(d);
		}
	}
}
