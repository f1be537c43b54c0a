// Stand-in for the Umeng social SDK (not served by any registry): the error a sign-in reports.
package com.umeng.socialize.a;

public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
