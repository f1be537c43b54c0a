// Stand-in for the Umeng social SDK (not served by any registry): the QZone SSO handler.
package com.umeng.socialize.c;

import android.app.Activity;

import com.umeng.socialize.controller.r;

public class a_2 extends r {
	public a_2(Activity activity) {
	}

	/** QZone target URL. */
	public static void a(String url) {
	}
}
