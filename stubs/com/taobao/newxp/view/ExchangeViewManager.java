// Stand-in for the Taobao/Alimama exchange wall SDK (not served by any registry): a plain placeholder wall.
package com.taobao.newxp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	/** Puts the wall, a solid orange placeholder, into the container. */
	public void addView(ViewGroup container, View entrance) {
		View wall = new View(context);
		wall.setBackgroundColor(Color.rgb(0xFF, 0x88, 0x00));
		container.addView(wall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void reportEntranceImpression(String slotId) {
	}
}
