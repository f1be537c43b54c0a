// Stand-in for the Umeng feedback SDK (not served by any registry): counts the openings of its page.
package com.umeng.fb;

import android.content.Context;

public class l {
	/** How many times the feedback page was asked for; a test reads it. */
	public static int started;

	public l(Context context) {
	}

	/** Opens the feedback page. */
	public void f() {
		started++;
	}
}
