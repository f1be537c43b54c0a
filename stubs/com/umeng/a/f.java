// Stand-in for the Umeng analytics SDK (not served by any registry): no-ops.
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class f {
	/** Page paused. */
	public static void a(Context context) {
	}

	/** Page resumed. */
	public static void b(Context context) {
	}

	/** Online config update at start. */
	public static void d(Context context) {
	}

	/** Error report. */
	public static void a(Context context, String message) {
	}

	/** Event. */
	public static void b(Context context, String eventId) {
	}

	/** Event with attributes. */
	public static void a(Context context, String eventId, Map<String, String> attributes) {
	}
}
