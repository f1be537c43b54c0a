// Stand-in for the Umeng social SDK (not served by any registry): what a post carried.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class SocializeEntity {
	public final String content;
	public final UMediaObject media;
	public final SHARE_MEDIA platform;

	public SocializeEntity(String content, UMediaObject media, SHARE_MEDIA platform) {
		this.content = content;
		this.media = media;
		this.platform = platform;
	}
}
