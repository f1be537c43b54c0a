package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {
	final MoreOptionsController activity;

	NoopDialogListener(MoreOptionsController activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
    }
}
