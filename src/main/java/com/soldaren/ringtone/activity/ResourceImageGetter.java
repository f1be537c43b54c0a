/*
 * Resolves img sources in Html text as drawable resource ids, so a source of "123" loads resource
 * 123.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;

/**
 * 按资源id加载Html中的图片
 */
class ResourceImageGetter implements Html.ImageGetter {
	final RingListAdapter adapter;
	ResourceImageGetter(RingListAdapter a) {adapter = a;}

	@Override
	public Drawable getDrawable(String source) {
		int id = 0;
		try {
			id = Integer.parseInt(source);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		Drawable d = adapter.ringListView.getResources().getDrawable(id);
		// Bounds are set to the intrinsic size because Html image spans draw within the drawable's
		// bounds.
		d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());

		return d;
	}
}
