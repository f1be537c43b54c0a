// Stand-in for the Domob banner ad SDK (not served by any registry): the banner's callbacks.
package cn.domob.android.ads;

public interface p {
	/** Ad ready. */
	void a(DomobAdView adView);

	/** Landing page opened. */
	void a();

	/** Landing page closed. */
	void b();

	/** No ad. */
	void b(DomobAdView adView);
}
