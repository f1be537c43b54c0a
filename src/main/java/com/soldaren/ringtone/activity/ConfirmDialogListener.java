/*
 * Positive-button handler for the panel's open-service prompt. On click it builds an
 * OpenMemberDialog from the panel's context, the DuoDuoDialog style and the panel's message
 * handler, then shows it.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.cailing.OpenMemberDialog;
import com.soldaren.videoringtone.R;

class ConfirmDialogListener implements DialogInterface.OnClickListener
{
	final UserRingBoxListPanel panel;

	ConfirmDialogListener(UserRingBoxListPanel p)
	{
		panel = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		OpenMemberDialog openMemberDialog = new OpenMemberDialog(panel.context, R.style.DuoDuoDialog, panel.handler);
		openMemberDialog.show();
	}
}
