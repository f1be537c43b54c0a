/*
 * Keeps the panel given at construction but reads nothing from it on click, so cancelling leaves
 * the panel's state untouched.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

/**
 * Negative button of the open-service prompt; it only closes the dialog.
 */
class OpenCailingCancelListener implements DialogInterface.OnClickListener
{
	final UserRingBoxListPanel panel;
	OpenCailingCancelListener(UserRingBoxListPanel p)
	{
		panel = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
