// Stand-in for the Umeng social SDK (not served by any registry): an SSO handler; it starts no page.
package com.umeng.socialize.controller;

import android.content.Intent;

public class r {
	/** Takes the result of the SSO page. */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
