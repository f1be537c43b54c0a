// Stand-in for the Umeng social SDK (not served by any registry): a WeChat platform's link and title.
package com.umeng.socialize.c;

public class WeixinPlatform {
	public final String url;
	public String title;

	public WeixinPlatform(String url) {
		this.url = url;
	}

	/** Title shown to friends. */
	public void c(String title) {
		this.title = title;
	}

	/** Title shown in the circle. */
	public void d(String title) {
		this.title = title;
	}
}
