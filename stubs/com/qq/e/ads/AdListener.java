// Stand-in for the Tencent GDT ad SDK (not served by any registry): the banner's callbacks.
package com.qq.e.ads;

public interface AdListener {
	void onNoAd();

	void onAdReceiv();

	void onBannerClosed();
}
