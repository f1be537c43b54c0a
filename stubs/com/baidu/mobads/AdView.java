// Stand-in for the Baidu ad SDK (not served by any registry): a plain placeholder banner.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A solid red banner that reports itself ready to its listener once it is on a window. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xCC, 0x33, 0x33));
	}

	public void setListener(final AdViewListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAdReady(AdView.this);
			}
		});
	}
}
