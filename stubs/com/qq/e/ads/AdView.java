// Stand-in for the Tencent GDT ad SDK (not served by any registry): a plain placeholder banner.
package com.qq.e.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A solid green banner that reports an ad received to its listener once it is on a window. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x33, 0xAA, 0x55));
	}

	public void setAdListener(final AdListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdReceiv();
			}
		});
	}
}
