/*
 * Negative-button handler for the menu's clear-cache confirmation. Its empty onClick leaves the
 * cache untouched, and the dialog just closes.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class CleanCacheCancelListener implements DialogInterface.OnClickListener {
	final MenuItemClickListener itemListener;

	CleanCacheCancelListener(MenuItemClickListener itemListener) {
		this.itemListener = itemListener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
   }
}
