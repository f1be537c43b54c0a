// Stand-in for the Baidu ad SDK (not served by any registry): its start-up service.
package com.baidu.mobads;

import android.content.Context;

public class MultiFuncService {
	private static MultiFuncService instance;

	public static synchronized MultiFuncService getInstance(Context context) {
		if (instance == null) {
			instance = new MultiFuncService();
		}
		return instance;
	}
}
