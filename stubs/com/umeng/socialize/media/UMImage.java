// Stand-in for the Umeng social SDK (not served by any registry): an image given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
