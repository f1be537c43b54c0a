/*
 * Dialog-button handler whose onClick body is empty, so choosing that button triggers no action
 * from this class.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

/**
 * 不删除，仅仅响应
 */
class DialogDismissListener implements DialogInterface.OnClickListener {

	final DeleteClickListener owner;

	DialogDismissListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
