// Stand-in for the Umeng social SDK (not served by any registry): a piece of music given by URL.
package com.umeng.socialize.media;

public class UMusic implements UMediaObject {
	public final String url;
	public String title;
	public String thumb;

	public UMusic(String url) {
		this.url = url;
	}

	/** Title. */
	public void b(String title) {
		this.title = title;
	}

	/** Thumbnail URL. */
	public void c(String thumb) {
		this.thumb = thumb;
	}
}
