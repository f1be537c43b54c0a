/*
 * Gallery subclass created from layout through its two-argument constructor.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 广告轮播的Gallery，scrollToNext滚到下一张
 */
public class MyGallery extends Gallery {
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void scrollToNext() {
		// Simulates a right D-pad press, passing a null event, so Gallery's own key handling moves
		// to the next item.
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
}
