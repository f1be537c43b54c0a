/*
 * On confirming the update dialog, starts UpdateTask with update_url read from AppConfig when the
 * button is pressed.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.UpdateTask;

/**
 * Update 版本监听 class
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final RingToneDuoduoActivity activity;
	UpdateConfirmListener(RingToneDuoduoActivity a) {this.activity = a;}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new UpdateTask(activity, AppConfig.getInstance().getConfigValue("update_url")).execute();
	}
}
