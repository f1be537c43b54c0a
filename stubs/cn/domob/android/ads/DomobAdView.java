// Stand-in for the Domob banner ad SDK (not served by any registry): a plain placeholder banner.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** A solid blue banner that reports itself ready to its listener once it is on a window. */
public class DomobAdView extends View {
	public DomobAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x33, 0x66, 0xCC));
	}

	public void setAdEventListener(final p listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(DomobAdView.this);
			}
		});
	}
}
