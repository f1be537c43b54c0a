/*
 * Positive-button handler for the menu's clear-cache confirmation. It reaches the activity through
 * the item listener and its popup, then calls clearCache.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class CleanCacheConfirmListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener itemListener;

	CleanCacheConfirmListener(MenuItemClickListener itemListener) {
		this.itemListener = itemListener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	itemListener.menu.activity.clearCache();
   }
}
