// Stand-in for the Umeng social SDK (not served by any registry): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, QZONE, SINA, TENCENT, RENREN, SMS;

	/** The platform's name as the app saves and compares it: "qq", "sina", "renren". */
	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
