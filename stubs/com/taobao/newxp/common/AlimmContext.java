// Stand-in for the Taobao/Alimama exchange wall SDK (not served by any registry): its context.
package com.taobao.newxp.common;

import android.content.Context;

public class AlimmContext {
	private static final AlimmContext instance = new AlimmContext();

	public static AlimmContext getAliContext() {
		return instance;
	}

	public void init(Context context) {
	}
}
