package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

class IgnoreDialogListener implements DialogInterface.OnClickListener {
	final MoreOptionsController activity;

	IgnoreDialogListener(MoreOptionsController activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
   }
}
